/*
 * Runs the plugin's Bukkit lifecycle and holds one instance of each manager, which other classes
 * reach through the static instance or the getters. onEnable writes the default config, starts
 * logging, builds the managers, registers the /timeshift command and the event listeners, and
 * hooks into PlaceholderAPI when that plugin is installed. reloadManagers clears tracked tasks and
 * resets the border on the old managers, rereads the config and locale, then replaces every
 * manager except the locale one. onDisable stops a running game.
 */
package com.bellenix.timeshift;

import com.bellenix.timeshift.commands.TimeShiftCommand;
import com.bellenix.timeshift.integrations.TimeShiftExpansion;
import com.bellenix.timeshift.listeners.PlayerListener;
import com.bellenix.timeshift.listeners.TaskListener;
import com.bellenix.timeshift.managers.GameManager;
import com.bellenix.timeshift.managers.LocaleManager;
import com.bellenix.timeshift.managers.TaskManager;
import com.bellenix.timeshift.managers.TaskTracker;
import com.bellenix.timeshift.managers.TeamManager;
import com.bellenix.timeshift.managers.WorldBorderManager;
import com.bellenix.timeshift.managers.WorldManager;
import com.bellenix.timeshift.utils.Logger;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class TimeShift extends JavaPlugin {

    /**
     * Static access point, set when the plugin is enabled; it stays null until onEnable runs.
     */
    private static TimeShift instance;
    private GameManager gameManager;
    private TeamManager teamManager;
    private TaskManager taskManager;
    private WorldManager worldManager;
    private TaskTracker taskTracker;
    private WorldBorderManager worldBorderManager;
    private LocaleManager localeManager;

    @Override
    public void onEnable() {
        // Assigned first, so getInstance already works while the managers below are being
        // constructed.
        instance = this;

        // Config'i kaydet
        saveDefaultConfig();

        // Logger'ı başlat
        Logger.init(this);

        // Locale manager
        localeManager = new LocaleManager(this);

        // Managers
        worldManager = new WorldManager(this);
        teamManager = new TeamManager(this);
        taskManager = new TaskManager(this);
        taskTracker = new TaskTracker(this);
        worldBorderManager = new WorldBorderManager(this);
        // GameManager is built last, so by the time its constructor runs every other manager field
        // is non-null.
        gameManager = new GameManager(this);

        // Commands
        TimeShiftCommand commandExecutor = new TimeShiftCommand(this);
        // One object acts as both executor and tab completer for the same command.
        getCommand("timeshift").setExecutor(commandExecutor);
        getCommand("timeshift").setTabCompleter(commandExecutor);

        // Listeners
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new TaskListener(this), this);

        // PlaceholderAPI integration
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // The expansion is registered only when PlaceholderAPI is installed, because getPlugin
            // returns null otherwise.
            new TimeShiftExpansion(this).register();
            Logger.placeholderApiEnabled();
        } else {
            Logger.placeholderApiNotFound();
        }

        Logger.pluginEnabled();
    }

    @Override
    public void onDisable() {
        // Eğer oyun devam ediyorsa durdur
        if (gameManager != null && gameManager.isGameActive()) {
            // The null check covers an enable that threw before the GameManager was assigned.
            gameManager.stopGame();
        }

        Logger.pluginDisabled();
    }

    public static TimeShift getInstance() {
        return instance;
    }

    public GameManager getGameManager() {
        return gameManager;
    }

    public TeamManager getTeamManager() {
        return teamManager;
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }

    public WorldManager getWorldManager() {
        return worldManager;
    }

    public TaskTracker getTaskTracker() {
        return taskTracker;
    }

    public WorldBorderManager getWorldBorderManager() {
        return worldBorderManager;
    }

    public LocaleManager getLocaleManager() {
        return localeManager;
    }

    /**
     * Tüm manager'ları ve konfigürasyonu yeniden yükle
     */
    public void reloadManagers() {
        // Görev takibini temizle
        if (taskTracker != null) {
            // The old tracker and border are cleaned up before their fields are replaced below,
            // since nothing would reach them afterwards.
            taskTracker.clearAll();
        }

        // WorldBorder'ı sıfırla
        if (worldBorderManager != null) {
            worldBorderManager.resetBorder();
        }

        // Config'i yeniden yükle
        reloadConfig();
        Logger.loadConfig();

        // Locale'i yeniden yükle
        if (localeManager != null) {
            // The locale manager is reloaded in place; it is not among the managers recreated
            // below.
            localeManager.reload();
        }

        // Manager'ları yeniden oluştur
        worldManager = new WorldManager(this);
        teamManager = new TeamManager(this);
        taskManager = new TaskManager(this);
        taskTracker = new TaskTracker(this);
        worldBorderManager = new WorldBorderManager(this);
        // The managers are rebuilt in the same order as in onEnable; a running game is not stopped
        // here, so the reload command stops it first.
        gameManager = new GameManager(this);

        Logger.managersReloaded();
    }
}
