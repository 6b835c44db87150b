/*
 * Gives every test a fresh server in a JUnit temporary folder and the helpers that drive it.
 * captureOutput swaps standard output for a buffer before each test, and restoreOutput puts it
 * back after. tasks must run before start, because start saves config.yml and enables the plugin
 * at once. connect, run, ticks and the message helpers work only after start has set server,
 * plugin and console.
 */
package com.bellenix.timeshift;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/**
 * Starts the stand-in server in a temporary folder and enables TimeShift from its plugin.yml, as
 * the console does. What is printed (messages and log lines) is kept in {@link #output}.
 */
abstract class PluginTestBase {
    /**
     * JUnit makes a new folder for each test, so data files never leak between tests.
     */
    @TempDir
    File folder;
    Server server;
    TimeShift plugin;
    Console console;
    /**
     * Collects everything printed during one test; printed returns it all, not just the latest
     * line.
     */
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private PrintStream originalOut;

    @BeforeEach
    void captureOutput() {
        // Kept so the real standard output can be put back after each test.
        originalOut = System.out;
        // Autoflush is on, so printed sees each line as soon as it is written.
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void restoreOutput() {
        System.setOut(originalOut);
    }

    File dataFolder() {
        return new File(folder, "plugins/TimeShift");
    }

    /** Config values (path, value, ...) written to config.yml before enabling; the rest come from the jar. */
    void start(Object... settings) throws IOException {
        // PlaceholderAPI is registered by default.
        startWith(true, settings);
    }

    void startWith(boolean placeholderApi, Object... settings) throws IOException {
        YamlConfiguration config = new YamlConfiguration();
        // Settings are read as path, value pairs: an odd count throws
        // ArrayIndexOutOfBoundsException, and a path that is not a String throws
        // ClassCastException.
        for (int i = 0; i < settings.length; i += 2) {
            config.set((String) settings[i], settings[i + 1]);
        }
        // Saved before the server is built, so the plugin finds these values on enable and fills
        // in the rest from its jar.
        config.save(new File(dataFolder(), "config.yml"));
        server = new Server(folder);
        if (placeholderApi) {
            // Registered before loadPlugin, so TimeShift can find PlaceholderAPI when it enables.
            server.getPluginManager().addPlugin(new PlaceholderAPIPlugin());
        }
        plugin = (TimeShift) server.loadPlugin();
        console = new Console(server);
    }

    /** Writes the data folder's tasks.yml before start. */
    void tasks(String yaml) throws IOException {
        // The folder may not exist yet, because tasks runs before start.
        dataFolder().mkdirs();
        Files.writeString(new File(dataFolder(), "tasks.yml").toPath(), yaml);
    }

    Player connect(String name, String locale, boolean op) {
        // "en_US" splits into language "en" and country "US"; a locale without "_" throws
        // ArrayIndexOutOfBoundsException.
        String[] parts = locale.split("_");
        return server.connect(name, new Locale(parts[0], parts[1]), op);
    }

    void run(String... lines) throws InterruptedException {
        // Lines run one at a time in order, so each sees the effects of the one before.
        for (String line : lines) {
            console.run(line);
        }
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    static String last(Player player) {
        List<String> messages = player.getReceivedMessages();
        // An empty string stands for no messages, so equality and contains checks fail instead of
        // throwing.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    static boolean received(Player player, String text) {
        // True if any message contains the text as a substring.
        return player.getReceivedMessages().stream().anyMatch(message -> message.contains(text));
    }

    static String itemName(ItemMeta meta) {
        return ItemMeta.plain(meta.displayName());
    }

    static String book(Player player) {
        // Expects the task book in inventory slot 0, and throws if that slot holds nothing or an
        // item that is not a book.
        return ((BookMeta) player.getInventory().getItem(0).getItemMeta()).toString();
    }

    String printed() {
        return output.toString(StandardCharsets.UTF_8);
    }
}
