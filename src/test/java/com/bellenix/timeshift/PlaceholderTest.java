/*
 * Resolves %timeshift_...% placeholders through PlaceholderAPI.setPlaceholders, with no game
 * running and during a game with two players on separate teams, one of them dead. Per-team keys
 * are built from Team.getId, and unknown keys or other prefixes come back unchanged.
 */
package com.bellenix.timeshift;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bellenix.timeshift.models.Team;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** The %timeshift_...% placeholders, resolved through the PlaceholderAPI stand-in. */
class PlaceholderTest extends PluginTestBase {

    @Test
    void placeholdersResolveFromTheRunningGame() throws Exception {
        start();
        Player alice = connect("alice", "tr_TR", true);
        Player bob = connect("bob", "en_US", false);
        // With no game there are 0 teams.
        assertEquals("0", PlaceholderAPI.setPlaceholders(alice, "%timeshift_teams%"));
        run("alice /ts join", "bob /ts join", "alice /ts start", "die bob");
        Team red = plugin.getGameManager().getCurrentGame().getPlayerTeam(alice.getUniqueId());
        Team other = plugin.getGameManager().getCurrentGame().getPlayerTeam(bob.getUniqueId());
        // Per-team keys put the team id between "timeshift_" and the field name.
        String text = "%timeshift_world_border_size% %timeshift_world_border_initial_size% %timeshift_pvp_enabled_in_tasks% "
                + "%timeshift_pvp_enabled_in_final% %timeshift_game_pvp% %timeshift_lobby_world% %timeshift_game_world% "
                + "%timeshift_teams% %timeshift_ages% %timeshift_died_players% %timeshift_" + red.getId() + "_players% "
                + "%timeshift_" + other.getId() + "_died_players% %timeshift_" + red.getId() + "_age% "
                + "%timeshift_task% %timeshift_team% %timeshift_nothing% %other_thing%";
        // The values in order are: border size and initial size 1000; PvP for tasks, final and
        // now, in the viewer's language; lobby and game world; 2 teams; 10 ages; 1 dead player; 1
        // player on red and 1 dead on the other team; red's age; task progress 0/5; and the team
        // name. Unknown keys stay as written.
        assertEquals("1000 1000 Kapalı Açık Kapalı world timeshift_world 2 10 1 1 1 Taş Devri 0/5 " + red.getName()
                + " %timeshift_nothing% %other_thing%", PlaceholderAPI.setPlaceholders(alice, text));
        // bob's en_US locale shows the same PvP flag as "Off", so the text follows each viewer's
        // language.
        assertEquals("Off " + other.getName(), PlaceholderAPI.setPlaceholders(bob, "%timeshift_game_pvp% %timeshift_team%"));
    }
}
