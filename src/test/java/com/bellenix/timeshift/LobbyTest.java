/*
 * Covers the lobby and game control commands: joining, leaving, the start countdown, the team
 * selector compass and menu, forced start and stop, the move to a fresh game, and the status menu.
 * Each test starts a fresh server through PluginTestBase and runs console lines as players. It
 * then reads the current Game, its teams, player inventories, open menus and received messages.
 * Ticks advance the countdown, which counts down once per 20 ticks.
 */
package com.bellenix.timeshift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.bellenix.timeshift.models.Era;
import com.bellenix.timeshift.models.Game;
import com.bellenix.timeshift.models.Team;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/** Joining, leaving, the countdown, the team selector, starting, stopping and the status menu. */
class LobbyTest extends PluginTestBase {

    /**
     * Null once a game was stopped; after a stop, the next join creates a new game.
     */
    private Game game() {
        return plugin.getGameManager().getCurrentGame();
    }

    @Test
    void joinPutsThePlayerInTheLobbyOnTheSmallestTeamWithTheSelector() throws Exception {
        start();
        Player bob = connect("bob", "tr_TR", false);
        Player alice = connect("alice", "en_US", false);
        // alice is moved into the game world first, so the join must teleport her back to the
        // lobby spawn. As the second to join, she is placed on a different team from bob.
        run("tp alice timeshift_world 3 64 3", "bob /ts join", "alice /ts join");
        assertEquals(Bukkit.getWorld("world").getSpawnLocation().toString(), alice.getLocation().toString());
        Team aliceTeam = game().getPlayerTeam(alice.getUniqueId());
        assertNotNull(aliceTeam);
        assertFalse(aliceTeam.hasPlayer(bob.getUniqueId()));
        assertTrue(received(alice, "You joined the lobby!"));
        assertTrue(last(alice).startsWith("Your team: "));
        // The selector compass sits in hotbar slot 4 and keeps its two-language name whatever the
        // player's locale.
        ItemStack compass = alice.getInventory().getItem(4);
        assertEquals(Material.COMPASS, compass.getType());
        assertEquals("Team Selector (Takım Seç)", itemName(compass.getItemMeta()));
        run("alice /ts join");
        assertEquals("[TimeShift] You are already in the lobby!", last(alice));
    }

    @Test
    void theCountdownStartsAtMinPlayersBroadcastsAndStartsTheGame() throws Exception {
        // Needs two players and counts down 2 seconds.
        start("game.min-players", 2, "game.countdown-duration", 2);
        Player alice = connect("alice", "tr_TR", false);
        Player bob = connect("bob", "tr_TR", false);
        run("alice /ts join");
        ticks(40);
        assertEquals(Game.GameState.WAITING, game().getState());
        // The second join reaches min-players and switches to COUNTDOWN at once; the first
        // broadcast comes on the next tick.
        run("bob /ts join");
        assertEquals(Game.GameState.COUNTDOWN, game().getState());
        ticks(1);
        assertEquals("[TimeShift] Oyun 2 saniye içinde başlıyor!", last(alice));
        // Each 20 ticks take one second off: 2, then 1, then the game starts at 40 ticks.
        ticks(20);
        assertEquals("[TimeShift] Oyun 1 saniye içinde başlıyor!", last(bob));
        ticks(20);
        assertEquals(Game.GameState.ACTIVE, game().getState());
        assertTrue(received(alice, "Oyun başladı!"));
        // Forty more ticks pass to show the countdown does not fire a second start.
        ticks(40);
        assertEquals(1, alice.getReceivedMessages().stream().filter(m -> m.contains("Oyun başladı!")).count());
        run("alice /ts join");
        assertEquals("[TimeShift] Zaten lobidesiniz!", last(alice));
    }

    @Test
    void leavingUnderTheMinimumCancelsTheCountdown() throws Exception {
        start("game.min-players", 2, "game.countdown-duration", 2);
        Player alice = connect("alice", "tr_TR", false);
        connect("bob", "tr_TR", false);
        // bob's leave drops the lobby to one player, below the minimum of 2, so the countdown is
        // cancelled and the remaining player is told the minimum.
        run("alice /ts join", "bob /ts join", "bob /ts leave");
        assertNull(game().getPlayerTeam(server.getPlayerExact("bob").getUniqueId()));
        assertEquals(Game.GameState.WAITING, game().getState());
        assertEquals("[TimeShift] Yeterli oyuncu yok! En az 2 oyuncu gerekli.", last(alice));
        // Three seconds later the game has still not started, so the countdown really stopped.
        ticks(60);
        assertEquals(Game.GameState.WAITING, game().getState());
    }

    @Test
    void theTeamSelectorMovesThePlayerAndKeepsItsItems() throws Exception {
        start();
        Player alice = connect("alice", "tr_TR", true);
        // Using slot 4 opens the team menu, where each team sits at the menu slot equal to its
        // index in getTeams.
        run("alice /ts join", "use alice 4");
        Inventory menu = alice.getOpenInventory().getTopInventory();
        Team current = game().getPlayerTeam(alice.getUniqueId());
        int own = game().getTeams().indexOf(current);
        // The default config has two teams, so the index is 0 or 1 and 1 - own picks the other
        // team.
        int other = 1 - own;
        // Clicking one's own team only sends a notice; the menu item stays in place, so clicks
        // cannot take it.
        run("click alice " + own);
        assertTrue(last(alice).startsWith("Zaten "));
        assertNotNull(menu.getItem(own));
        // Picking the other team moves alice, closes the menu and announces her new team.
        run("use alice 4", "click alice " + other);
        assertEquals(game().getTeams().get(other), game().getPlayerTeam(alice.getUniqueId()));
        assertNull(alice.getOpenInventory());
        assertTrue(last(alice).startsWith("Takımınız: "));

        // The menu is opened before the start, so the click below happens while the game runs.
        run("use alice 4", "alice /ts start");
        menu = alice.getOpenInventory().getTopInventory();
        // Changing teams during the game is refused, and the team stays as it was.
        run("click alice " + own);
        assertEquals("Oyun sırasında takım değiştiremezsiniz!", last(alice));
        assertEquals(game().getTeams().get(other), game().getPlayerTeam(alice.getUniqueId()));
        assertNotNull(menu.getItem(own));
    }

    @Test
    void startPlacesPlayersGivesTasksAndBookAndSetsTheBorder() throws Exception {
        start();
        Player alice = connect("alice", "tr_TR", true);
        // Starting with an empty lobby is refused.
        run("alice /ts start");
        assertEquals("Oyun başlatılamadı! Lobide en az 1 oyuncu olmalı.", last(alice));
        run("alice /ts join", "alice /ts start");
        Team team = game().getPlayerTeam(alice.getUniqueId());
        // Starting teleports each player to their team spawn and takes the selector away.
        assertEquals(team.getSpawnLocation().toString(), alice.getLocation().toString());
        assertNull(alice.getInventory().getItem(4));
        // The default config gives 5 tasks per era, and the book in slot 0 lists the first task
        // with its 0/16 count.
        assertEquals(5, plugin.getTaskTracker().getPlayerTasks(alice.getUniqueId()).size());
        assertTrue(book(alice).contains("16 odun topla (0/16)"));
        assertEquals(1000.0, Bukkit.getWorld("timeshift_world").getWorldBorder().getSize());
        assertTrue(received(alice, "Dünya sınırı aktif: 1000x1000"));
        assertEquals("Oyun zorla başlatıldı!", last(alice));
        // The start emptied the lobby, so a second start is refused.
        run("alice /ts start");
        assertEquals("Oyun başlatılamadı! Lobide en az 1 oyuncu olmalı.", last(alice));
    }

    @Test
    void stopResetsTheBorderAndSendsPlayersBackToTheLobby() throws Exception {
        start();
        Player alice = connect("alice", "tr_TR", true);
        // The player switches to spectator one tick after death, not at once.
        run("alice /ts join", "alice /ts start", "die alice");
        ticks(1);
        assertEquals(GameMode.SPECTATOR, alice.getGameMode());
        // Stop undoes the game: spectators return to survival and the lobby world, tasks are
        // cleared and the border goes back to its large size.
        run("alice /ts stop");
        assertNull(game());
        assertEquals(GameMode.SURVIVAL, alice.getGameMode());
        assertEquals("world", alice.getWorld().getName());
        assertTrue(plugin.getTaskTracker().getPlayerTasks(alice.getUniqueId()).isEmpty());
        assertEquals(60000000, Bukkit.getWorld("timeshift_world").getWorldBorder().getSize());
        assertEquals("Oyun durduruldu!", last(alice));
    }

    @Test
    void theNextGameStartsWithFreshTeams() throws Exception {
        // Two eras of one brewing task each, so a single brew moves a one-member team to the
        // bronze age.
        tasks("stone-age:\n  - {type: BREW, amount: 1, description: 1 iksir}\n"
                + "bronze-age:\n  - {type: BREW, amount: 1, description: 1 iksir}\n");
        start("game.tasks-per-era", 1);
        Player alice = connect("alice", "tr_TR", true);
        run("alice /ts join", "alice /ts start", "brew alice");
        assertEquals(Era.BRONZE_AGE, game().getPlayerTeam(alice.getUniqueId()).getCurrentEra());
        // After the stop, the new join builds new teams at the stone age, with alice counted once.
        run("alice /ts stop", "alice /ts join");
        Team team = game().getPlayerTeam(alice.getUniqueId());
        assertEquals(Era.STONE_AGE, team.getCurrentEra());
        assertEquals(1, game().getTeams().stream().filter(t -> t.hasPlayer(alice.getUniqueId())).count());
        assertEquals(1, team.getPlayerCount());
    }

    @Test
    void statusIsRefusedWithoutAGameAndShowsTeamsByEra() throws Exception {
        tasks("stone-age:\n  - {type: BREW, amount: 1, description: 1 iksir}\n"
                + "bronze-age:\n  - {type: BREW, amount: 1, description: 1 iksir}\n");
        start("game.tasks-per-era", 1);
        Player alice = connect("alice", "tr_TR", true);
        Player bob = connect("bob", "tr_TR", false);
        run("alice /ts status");
        assertEquals("Şu anda aktif bir oyun yok!", last(alice));
        // alice's brew takes her team to the bronze age while bob's stays in the stone age.
        run("bob /ts join", "alice /ts join", "alice /ts start", "brew alice", "alice /ts status");
        Inventory menu = alice.getOpenInventory().getTopInventory();
        // Each team is shown with a block for its era: slot 20 holds a copper block for bronze and
        // slot 24 cobblestone for stone.
        assertEquals(Material.COPPER_BLOCK, menu.getItem(20).getType());
        assertEquals(Material.COBBLESTONE, menu.getItem(24).getType());
        // Slot 49 describes the viewer's own team; alice has 0 of the 1 bronze-age task done,
        // shown as 0%.
        List<String> ownInfo = menu.getItem(49).getItemMeta().lore().stream().map(ItemMeta::plain).toList();
        assertTrue(ownInfo.contains("0 / 1 (0%)"));
        // Clicks in the status menu do not take the item out.
        run("click alice 20");
        assertNotNull(menu.getItem(20));
    }
}
