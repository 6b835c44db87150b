/*
 * Drives the final phase end to end: each test writes a task file with one stone-age wood task,
 * starts the plugin with its own config pairs, connects players and runs console lines. It then
 * checks the Game state, messages, health and the game world's border. The state stays ACTIVE
 * while one team is a finalist and moves to FINAL_BATTLE when a second team finishes. It reaches
 * ENDED once a single team is left. ticks and waitSeconds drive the scheduled border, countdown
 * and cleanup work.
 */
package com.bellenix.timeshift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bellenix.timeshift.models.Game;

import org.bukkit.Bukkit;
import org.bukkit.WorldBorder;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** The final battle, PvP rules and the world border's penalty for standing outside it. */
class FinalTest extends PluginTestBase {

    /**
     * Returns null once a game has been stopped or cleared, so callers that chain getState must
     * only do so while a game runs.
     */
    private Game game() {
        return plugin.getGameManager().getCurrentGame();
    }

    /** One stone-age task, and an empty bronze age: finishing it makes a team a finalist. */
    private void startGame(int teamCount, Object... settings) throws Exception {
        // With tasks-per-era 1, one broken log finishes a player's stone age; no later era has
        // tasks, so a team is a finalist as soon as every member has broken one.
        tasks("stone-age:\n  - {type: COLLECT, material: WOOD, amount: 1, description: 1 odun}\n");
        // Keeps the two fixed pairs first and the caller's pairs after them, so start still reads
        // path and value alternately; startGame(2, "x", 3) gives {"game.tasks-per-era", 1,
        // "game.team-count", 2, "x", 3}.
        Object[] all = new Object[settings.length + 4];
        System.arraycopy(new Object[] {"game.tasks-per-era", 1, "game.team-count", teamCount}, 0, all, 0, 4);
        System.arraycopy(settings, 0, all, 4, settings.length);
        start(all);
    }

    private Player[] joinAndStart(String... names) throws Exception {
        Player[] players = new Player[names.length];
        for (int i = 0; i < names.length; i++) {
            // Only the first name connects as operator, since only it runs /ts start below; each
            // player joins the lobby before the start so every one gets a team.
            players[i] = connect(names[i], "tr_TR", i == 0);
            run(names[i] + " /ts join");
        }
        run(names[0] + " /ts start");
        return players;
    }

    @Test
    void theSecondFinalistStartsTheFinalWhichEndsWithTheLastTeamStanding() throws Exception {
        // The border starts at 1000, and each shrink takes 400 off it: 1000 → 600. Later shrinks
        // stop at the 150 floor instead of going below it.
        startGame(3, "game.world-border.final.shrink-amount", 400.0, "game.world-border.final.shrink-interval", 1,
                "game.world-border.final.min-size", 150.0);
        Player[] p = joinAndStart("a", "b", "c");
        // One finalist alone does not start the final, so the state stays ACTIVE while the other
        // players are told about it.
        run("break a OAK_LOG");
        assertEquals(Game.GameState.ACTIVE, game().getState());
        assertTrue(last(p[2]).contains("takımı finale ulaştı!"));
        // The second finalist starts the final: the third team is eliminated, its player loses its
        // team and is sent to the lobby world "world".
        run("break b OAK_LOG");
        assertEquals(Game.GameState.FINAL_BATTLE, game().getState());
        assertTrue(received(p[0], "Final savaşı başladı!"));
        assertTrue(received(p[2], "Takımınız finale kalamadı ve elendi."));
        assertNull(game().getPlayerTeam(p[2].getUniqueId()));
        assertEquals("world", p[2].getWorld().getName());

        WorldBorder border = Bukkit.getWorld("timeshift_world").getWorldBorder();
        ticks(200);
        assertEquals(600.0, border.getSize());
        ticks(40);
        assertEquals(150.0, border.getSize());
        assertEquals("[TimeShift] Sınır en küçük boyutuna ulaştı: 150x150", last(p[1]));

        // With a's team out of living players, b's team is the last one standing and wins.
        run("die a");
        assertEquals(Game.GameState.ENDED, game().getState());
        assertTrue(last(p[1]).contains("takımı oyunu kazandı!"));
        // The ended game is cleared by a delayed task, so the current game is null only after
        // enough ticks.
        ticks(200);
        assertNull(game());
    }

    @Test
    void aFinalistWhoseOnlyOtherMemberDiedInTheTaskPhaseIsEliminatedByItsLastLivingDeath() throws Exception {
        startGame(3);
        // Five players on three teams: "d" dies during the task phase, and the other three finish
        // their tasks, so two teams reach the final.
        Player[] p = joinAndStart("a", "b", "c", "d", "e");
        run("die d", "break a OAK_LOG", "break b OAK_LOG", "break e OAK_LOG");
        assertEquals(Game.GameState.FINAL_BATTLE, game().getState());
        // Kept before a's death so the winner broadcast can be checked against the surviving
        // team's name.
        String other = game().getPlayerTeam(p[1].getUniqueId()).getName();

        // a's death leaves its team with no living member, so that finalist is eliminated and the
        // other team wins.
        run("die a");
        assertEquals(Game.GameState.ENDED, game().getState());
        assertEquals("[TimeShift] " + other + " takımı oyunu kazandı!", last(p[1]));
    }

    @Test
    void pvpIsBlockedOutsideTheFinalAndBetweenTeamMatesInIt() throws Exception {
        startGame(2);
        Player a = connect("a", "tr_TR", true);
        Player b = connect("b", "tr_TR", false);
        // Hitting in the lobby, before any game phase starts, leaves b at full health.
        run("a /ts join", "b /ts join", "hit a b");
        assertEquals(20.0, b.getHealth());
        Player c = connect("c", "tr_TR", false);
        Player d = connect("d", "tr_TR", false);
        // After the start, damage in the task phase is cancelled and the attacker is told PvP is
        // off.
        run("c /ts join", "d /ts join", "a /ts start", "hit a b");
        assertEquals(20.0, b.getHealth());
        assertEquals("[TimeShift] Görev aşamasında PvP kapalı!", last(a));

        // Every member of both teams finishes, so both teams become finalists and the final
        // starts.
        run("break a OAK_LOG", "break c OAK_LOG", "break b OAK_LOG", "break d OAK_LOG");
        assertEquals(Game.GameState.FINAL_BATTLE, game().getState());
        // a and c are team-mates here; melee and arrow hits are both blocked, and each one sends
        // its own refusal, hence the count of 2.
        run("hit a c", "hit a c arrow");
        assertEquals(20.0, c.getHealth());
        assertEquals(2, a.getReceivedMessages().stream().filter(m -> m.contains("Takım arkadaşınıza saldıramazsınız!")).count());
        // Damage between the two teams lands in the final: b ends at 18 health while c stays
        // untouched.
        run("hit a b", "hit c b arrow");
        assertEquals(18.0, b.getHealth());
        assertEquals(20.0, c.getHealth());
    }

    @Test
    void aPlayerOutsideTheBorderIsWarnedCountedDownThenDamaged() throws Exception {
        // Grace period of 3 seconds before damage starts.
        startGame(2, "game.world-border.outside-penalty.grace-period", 3);
        Player a = joinAndStart("a")[0];
        // x = 600 lies outside a 1000-wide border, whose half-width is 500.
        run("tp a timeshift_world 600 64 0");
        // The first second outside gives the warning, and the next second gives the countdown.
        ticks(20);
        assertEquals("[TimeShift] Sınırın dışındasınız! 3 saniye içinde geri dönün!", last(a));
        ticks(20);
        assertEquals("[TimeShift] Sınıra dönmek için 3 saniyeniz kaldı!", last(a));
        // Waiting past the 3-second grace period lets damage of 1.0 land.
        server.waitSeconds(4);
        assertTrue(received(a, "Sınırın dışında olduğunuz için 1.0 hasar aldınız!"));
        assertTrue(a.getHealth() < 20);
        // Stepping back inside sends the return message one second later.
        run("tp a timeshift_world 0 64 0");
        ticks(20);
        assertEquals("[TimeShift] Sınırın içine döndünüz.", last(a));
    }
}
