/*
 * Static logging facade over the plugin's logger. init stores the plugin and reads four level
 * flags from the "logs." config section; loadConfig can be called again later to re-read them.
 * Each method checks one flag and, if it is set, writes a fixed message built from its arguments.
 * Until init runs, all four flags keep Java's default of false, so every call is silently dropped
 * instead of reaching the null plugin.
 */
package com.bellenix.timeshift.utils;

import com.bellenix.timeshift.TimeShift;

/**
 * Centralized logger utility for configurable logging
 * Controls all plugin log messages based on config settings
 */
public class Logger {
    /**
     * Stays null until init; the log methods use it without a null check and rely on the flags
     * being false before init.
     */
    private static TimeShift plugin;
    /**
     * Static booleans default to false, which is what makes logging silent before init.
     */
    private static boolean debugEnabled;
    private static boolean infoEnabled;
    private static boolean warningEnabled;
    private static boolean errorEnabled;

    /**
     * Initialize logger with plugin instance and load config
     * @param pluginInstance Plugin instance
     */
    public static void init(TimeShift pluginInstance) {
        // The plugin must be set before loadConfig, because loadConfig returns early while plugin
        // is null.
        plugin = pluginInstance;
        loadConfig();
    }

    /**
     * Load logger settings from config
     */
    public static void loadConfig() {
        // If init was never called, the flags keep their current values.
        if (plugin == null) {
            return;
        }

        // Load log levels from config (default: debug disabled, others enabled)
        debugEnabled = plugin.getConfig().getBoolean("logs.debug", false);
        // Each getBoolean call has its own default: debug off, and info, warning and error on.
        infoEnabled = plugin.getConfig().getBoolean("logs.info", true);
        warningEnabled = plugin.getConfig().getBoolean("logs.warning", true);
        errorEnabled = plugin.getConfig().getBoolean("logs.error", true);
    }

    // ==================== Plugin Lifecycle ====================

    public static void pluginEnabled() {
        // Lifecycle messages are written at info level and are gated on the info flag.
        if (infoEnabled) {
            plugin.getLogger().info("TimeShift plugin başarıyla yüklendi!");
        }
    }

    public static void pluginDisabled() {
        if (infoEnabled) {
            plugin.getLogger().info("TimeShift plugin kapatıldı!");
        }
    }

    public static void managersReloaded() {
        if (infoEnabled) {
            plugin.getLogger().info("Tüm manager'lar yeniden yüklendi!");
        }
    }

    public static void placeholderApiEnabled() {
        if (infoEnabled) {
            plugin.getLogger().info("PlaceholderAPI entegrasyonu aktif!");
        }
    }

    public static void placeholderApiNotFound() {
        // A missing PlaceholderAPI is reported at warning level and gated on the warning flag.
        if (warningEnabled) {
            plugin.getLogger().warning("PlaceholderAPI bulunamadı! Placeholderlar çalışmayacak.");
        }
    }

    // ==================== World Border ====================

    public static void worldBorderSetup(double size, double centerX, double centerZ) {
        // The size appears twice as width by height; for example, size 500.0 with center 0.0, 0.0
        // prints "500.0x500.0" followed by the center "(0.0, 0.0)".
        if (infoEnabled) {
            plugin.getLogger().info("World border ayarlandı: " + size + "x" + size + 
                " merkez: (" + centerX + ", " + centerZ + ")");
        }
    }

    public static void worldBorderWorldNotFound() {
        if (warningEnabled) {
            plugin.getLogger().warning("Oyun dünyası bulunamadı, world border ayarlanamıyor!");
        }
    }

    public static void worldBorderTeamSpawnFixed(String teamName, int x, int y, int z) {
        if (warningEnabled) {
            plugin.getLogger().warning("Takım " + teamName + " spawn'ı border dışındaydı, " +
                "güvenli noktaya taşındı: " + x + ", " + y + ", " + z);
        }
    }

    public static void worldBorderFinalShrinkStarted(int interval, double amount) {
        if (infoEnabled) {
            plugin.getLogger().info("Final border küçülmesi başlıyor: Her " + interval + 
                " saniyede " + amount + " blok");
        }
    }

    public static void worldBorderShrunk(double newSize) {
        // Gated on the debug flag but written at info level with no [DEBUG] prefix, unlike
        // debug().
        if (debugEnabled) {
            plugin.getLogger().info("Border küçültüldü: " + newSize + "x" + newSize);
        }
    }

    public static void worldBorderShrinkStopped() {
        if (infoEnabled) {
            plugin.getLogger().info("Border küçülmesi durduruldu");
        }
    }

    public static void worldBorderPenaltyStopped() {
        if (infoEnabled) {
            plugin.getLogger().info("Border penalty kontrolü durduruldu");
        }
    }

    public static void worldBorderReset() {
        if (infoEnabled) {
            plugin.getLogger().info("World border sıfırlandı");
        }
    }

    // ==================== Task System ====================

    public static void tasksAssigned(int taskCount, String playerId) {
        // Per-player task assignment is logged only when debug is on, since it runs for each
        // player.
        if (debugEnabled) {
            plugin.getLogger().info("Oyuncuya " + taskCount + " görev atandı: " + playerId);
        }
    }

    public static void taskDetails(String description, String type) {
        if (debugEnabled) {
            plugin.getLogger().info("  - " + description + " (" + type + ")");
        }
    }

    public static void teamEraAdvancing(String teamName, String currentEra) {
        if (infoEnabled) {
            // Only the current era is passed in, so the message ends with "-> ..." instead of
            // naming the next era.
            plugin.getLogger().info("Takım " + teamName + " çağ atlıyor: " + 
                currentEra + " -> ...");
        }
    }

    public static void teamReachedFinal() {
        if (infoEnabled) {
            plugin.getLogger().info("Son çağa ulaşıldı, finale geçiliyor!");
        }
    }

    public static void noTasksForEra(String eraName) {
        if (warningEnabled) {
            // Written at warning level when no tasks exist for an era.
            plugin.getLogger().warning("Çağ " + eraName + " için görev bulunamadı! Finale geçiliyor.");
        }
    }

    public static void newEra(String eraName) {
        if (infoEnabled) {
            plugin.getLogger().info("Yeni çağ: " + eraName);
        }
    }

    public static void newTasksAssigned(String playerName, int taskCount) {
        // Gated on the debug flag, like the other per-player task messages.
        if (debugEnabled) {
            plugin.getLogger().info("Oyuncu " + playerName + " için " + taskCount + " yeni görev atanıyor");
        }
    }

    // ==================== General Logging ====================

    public static void debug(String message) {
        if (debugEnabled) {
            // Written at info level with a "[DEBUG] " prefix, so debug lines are set apart by
            // their text, not by the logger's level.
            plugin.getLogger().info("[DEBUG] " + message);
        }
    }

    public static void info(String message) {
        if (infoEnabled) {
            plugin.getLogger().info(message);
        }
    }

    public static void warning(String message) {
        if (warningEnabled) {
            plugin.getLogger().warning(message);
        }
    }

    public static void error(String message) {
        if (errorEnabled) {
            // Error messages are written at severe level.
            plugin.getLogger().severe(message);
        }
    }

    public static void error(String message, Throwable throwable) {
        if (errorEnabled) {
            plugin.getLogger().severe(message);
            // The stack trace goes to standard error through printStackTrace, not through the
            // plugin logger; when errors are disabled, neither the message nor the trace is
            // written.
            throwable.printStackTrace();
        }
    }

    // ==================== Locale Manager ====================

    public static void localeLoaded(String localeName) {
        if (infoEnabled) {
            plugin.getLogger().info("Dil dosyası yüklendi: " + localeName);
        }
    }

    public static void localeLoadFailed(String fileName) {
        if (warningEnabled) {
            plugin.getLogger().warning("Dil dosyası yüklenemedi: " + fileName);
        }
    }

    public static void localeDefaultNotFound(String defaultLocale) {
        if (errorEnabled) {
            // Writes two severe lines, the second naming the tr_TR.lang and en_US.lang files to
            // check.
            plugin.getLogger().severe("Varsayılan dil dosyası bulunamadı: " + defaultLocale);
            plugin.getLogger().severe("tr_TR.lang veya en_US.lang dosyasını kontrol edin!");
        }
    }

    // ==================== Elimination ====================

    public static void eliminatedPlayerTeleported(String playerName, String worldName) {
        if (infoEnabled) {
            // Written at info level when an eliminated player is sent to the named world.
            plugin.getLogger().info("Elenen oyuncu " + playerName + " dünyasına gönderildi: " + worldName);
        }
    }

    public static void eliminatedWorldNotFound(String worldName) {
        // Written at warning level when that world cannot be found.
        if (warningEnabled) {
            plugin.getLogger().warning("Elenen oyuncu dünyası bulunamadı: " + worldName + 
                ", lobiye gönderiliyor.");
        }
    }
}
