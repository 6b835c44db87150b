/*
 * Covers the plugin's outer life: enabling writes its data files and sets world rules, and
 * stopping the server ends a running game. It also covers the help and admin refusals, reload,
 * saving world settings to config.yml and tab completion. The rest checks the lobby teleport and
 * welcome on connect, picking the language from the client locale, and the log switches. Each test
 * builds a fresh server through PluginTestBase and checks player message lists or the captured
 * standard output.
 */
package com.bellenix.timeshift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Enabling, help, reload, settings, tab completion, server join and quit, languages and logs. */
class LifecycleTest extends PluginTestBase {

    @Test
    void enableWritesDataFilesLoadsWorldsAndDisableStopsTheGame() throws Exception {
        // No settings, so every config value comes from the jar's defaults.
        start();
        // Enabling copies the default config, the task list and both language files into the data
        // folder.
        for (String file : List.of("config.yml", "tasks.yml", "locale/tr_TR.lang", "locale/en_US.lang")) {
            assertTrue(new File(dataFolder(), file).isFile(), file);
        }
        World lobby = Bukkit.getWorld("world");
        World game = Bukkit.getWorld("timeshift_world");
        assertNotNull(game);
        // The lobby world has its daylight cycle switched off, and the game world does not keep
        // inventories on death.
        assertEquals(false, lobby.getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE));
        assertEquals(false, game.getGameRuleValue(GameRule.KEEP_INVENTORY));
        assertTrue(printed().contains("PlaceholderAPI entegrasyonu aktif!"));

        Player alice = connect("alice", "tr_TR", true);
        run("alice /ts join", "alice /ts start");
        assertTrue(plugin.getGameManager().isGameActive());
        // Stopping the server disables the plugin, which ends the running game and returns its
        // players to the lobby world.
        server.stop();
        assertNull(plugin.getGameManager().getCurrentGame());
        assertEquals(lobby, alice.getWorld());
        assertTrue(printed().contains("TimeShift plugin kapatıldı!"));
    }

    @Test
    void withoutPlaceholderApiAWarningIsLogged() throws Exception {
        // PlaceholderAPIPlugin is not registered, so the plugin logs a warning instead of hooking
        // in.
        startWith(false);
        assertTrue(printed().contains("[WARNING] [TimeShift] PlaceholderAPI bulunamadı!"));
    }

    @Test
    void helpShowsTheAdminPartToAdminsOnlyAndRefusesTheConsole() throws Exception {
        start();
        Player admin = connect("admin", "tr_TR", true);
        Player bob = connect("bob", "tr_TR", false);
        // A line starting with "console" runs as the console, which is refused because join is for
        // players only. An unknown subcommand from a player falls back to the help text.
        run("admin /ts", "bob /timeshift nonsense", "console /ts join");
        assertTrue(received(admin, "Yönetici:"));
        assertTrue(received(bob, "/ts join - Lobiye katıl"));
        assertFalse(received(bob, "Yönetici:"));
        assertTrue(printed().contains("[console] Bu komut sadece oyuncular tarafından kullanılabilir!"));
    }

    @Test
    void reloadStopsTheGameAndReadsConfigAndLanguagesAgain() throws Exception {
        start();
        Player alice = connect("alice", "tr_TR", true);
        run("alice /ts join", "alice /ts start");
        // Replaces the Turkish language file with a single key, so the next join message shows
        // whether reload read the file again.
        Files.writeString(new File(dataFolder(), "locale/tr_TR.lang").toPath(), "lobby.joined=Yeni metin\n");
        // Reload also ends the running game, leaving no current game.
        run("alice /ts reload");
        assertNull(plugin.getGameManager().getCurrentGame());
        assertTrue(received(alice, "Plugin başarıyla yeniden yüklendi!"));
        run("alice /ts join");
        assertTrue(received(alice, "Yeni metin"));
    }

    @Test
    void adminCommandsAreRefusedToPlayers() throws Exception {
        start();
        Player bob = connect("bob", "tr_TR", false);
        run("bob /ts start", "bob /ts stop", "bob /ts reload", "bob /ts setlobby");
        // Of the four refusals, three arrive as the bare text and the last, for setlobby, carries
        // the "[TimeShift] " prefix.
        assertEquals(3, bob.getReceivedMessages().stream().filter(m -> m.equals("Bu komutu kullanma yetkiniz yok!")).count());
        assertEquals("[TimeShift] Bu komutu kullanma yetkiniz yok!", last(bob));
    }

    @Test
    void worldSettingsAreSavedToConfigYml() throws Exception {
        start();
        Player alice = connect("alice", "en_US", true);
        // The reply shows 10.7 → 10 and -3.2 → -3, which is a cut toward zero rather than a floor,
        // which would give -4; config.yml still gets the exact 10.7.
        run("tp alice timeshift_world 10.7 65 -3.2", "alice /ts setlobby");
        assertTrue(last(alice).contains("Lobby spawn set: timeshift_world (10, 65, -3)"));
        // Without a world name the usage line is sent, and unknown names are refused for both
        // world commands.
        run("alice /ts setgameworld");
        assertEquals("[TimeShift] Usage: /ts setgameworld <dünya_adı>", last(alice));
        run("alice /ts setgameworld nowhere");
        assertEquals("[TimeShift] World not found: nowhere", last(alice));
        run("alice /ts seteliminatedworld nowhere");
        assertEquals("[TimeShift] World not found: nowhere", last(alice));
        run("alice /ts setgameworld world", "alice /ts seteliminatedworld lobby");
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(new File(dataFolder(), "config.yml"));
        assertEquals("timeshift_world", saved.getString("game.lobby-world"));
        assertEquals(10.7, saved.getDouble("game.lobby-spawn.x"));
        assertEquals("world", saved.getString("game.game-world"));
        assertEquals("lobby", saved.getString("game.eliminated-world"));
    }

    @Test
    void tabCompletesSubcommandsByPermissionAndWorldNames() throws Exception {
        start();
        Player admin = connect("admin", "tr_TR", true);
        Player bob = connect("bob", "tr_TR", false);
        // Completion filters subcommands by the typed prefix and by permission, so the non-admin
        // bob sees only status.
        assertEquals(List.of("setlobby", "setgameworld", "seteliminatedworld"), server.tabComplete(admin, "ts set"));
        assertEquals(List.of("status", "start", "stop"), server.tabComplete(admin, "ts st"));
        assertEquals(List.of("status"), server.tabComplete(bob, "ts st"));
        // The timeshift alias completes too, and the world argument is matched against loaded
        // world names by prefix.
        assertEquals(List.of("timeshift_world"), server.tabComplete(admin, "timeshift setgameworld t"));
        assertEquals(List.of("world", "timeshift_world"), server.tabComplete(admin, "ts seteliminatedworld "));
    }

    @Test
    void joiningOutsideTheLobbyWorldTeleportsAndWelcomesAndQuittingLeavesTheLobby() throws Exception {
        start();
        Player alice = connect("alice", "tr_TR", false);
        assertFalse(received(alice, "hoş geldiniz"));
        // Quitting takes alice out of the lobby, even after she teleported away from it.
        run("alice /ts join", "tp alice timeshift_world 5 64 5", "quit alice");
        assertFalse(plugin.getGameManager().getCurrentGame().isInLobby(alice.getUniqueId()));
        // Reconnecting from the game world sends her to the lobby world right away, while the
        // welcome is delayed.
        connect("alice", "tr_TR", false);
        assertEquals("world", alice.getWorld().getName());
        // The welcome arrives on the 20th tick, not on the 19th.
        ticks(19);
        assertFalse(received(alice, "hoş geldiniz"));
        ticks(1);
        assertTrue(last(alice).contains("TimeShift'e hoş geldiniz!"));
    }

    @Test
    void messagesFollowTheClientLanguageWithTheDefaultAsFallback() throws Exception {
        start();
        // en_GB gets the English file as en_US does, while de_DE has no file and falls back to the
        // Turkish default.
        Player en = connect("en", "en_US", false);
        Player gb = connect("gb", "en_GB", false);
        Player de = connect("de", "de_DE", false);
        run("en /ts join", "gb /ts join", "de /ts join");
        assertTrue(received(en, "You joined the lobby!"));
        assertTrue(received(gb, "You joined the lobby!"));
        assertTrue(received(de, "Lobiye katıldınız!"));
    }

    @Test
    void withoutAutoDetectEveryoneGetsTheDefaultLanguage() throws Exception {
        // With auto-detect off, the client locale is ignored.
        start("locale.auto-detect", false);
        Player en = connect("en", "en_US", false);
        run("en /ts join");
        assertTrue(received(en, "Lobiye katıldınız!"));
    }

    @Test
    void logLevelsTurnThePluginsOwnLogLinesOnAndOff() throws Exception {
        // Info lines off hides the enable and PlaceholderAPI messages, and debug on prints the
        // COLLECT line for a break with no game running.
        start("logs.info", false, "logs.debug", true);
        assertFalse(printed().contains("TimeShift plugin başarıyla yüklendi!"));
        assertFalse(printed().contains("PlaceholderAPI entegrasyonu aktif!"));
        connect("alice", "tr_TR", false);
        run("break alice OAK_LOG");
        assertTrue(printed().contains("[DEBUG] COLLECT: Oyun yok"));
    }
}
