// Stand-in for the Paper API: the host server, run in one process by the console and the tests.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    /** Every player that ever connected, by name; a player who connects again is the same one. */
    private final Map<String, Player> knownPlayers = new LinkedHashMap<>();
    private final List<Player> onlinePlayers = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println("[console] " + message.replaceAll("§.", ""));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    /** Starts a server in the folder with one world, "world", and makes it the one Bukkit serves. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
        createWorld(new WorldCreator("world"));
    }

    // ==================== Plug-ins ====================

    /** Loads the plug-in that plugin.yml on the class path names, gives it plugins/<name>/ and enables it. */
    public JavaPlugin loadPlugin() {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalStateException("plugin.yml not found on the class path");
            }
            Map<String, Object> description = new Yaml().load(in);
            JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"))
                    .getDeclaredConstructor().newInstance();
            plugin.init(this, description, new File(folder, "plugins/" + description.get("name")));
            pluginManager.addPlugin(plugin);
            plugin.onEnable();
            return plugin;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("could not load plugin.yml's plug-in", e);
        }
    }

    /** Disables the plug-ins, the last loaded first. */
    public void stop() {
        List<Plugin> plugins = new ArrayList<>(pluginManager.getPlugins());
        for (int i = plugins.size() - 1; i >= 0; i--) {
            if (plugins.get(i) instanceof JavaPlugin plugin) {
                plugin.onDisable();
            }
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    // ==================== Time ====================

    public void tick() {
        scheduler.tick();
    }

    /** Runs the scheduler for that long, 20 ticks a second in real time. */
    public void waitSeconds(double seconds) throws InterruptedException {
        for (long i = Math.round(seconds * 20); i > 0; i--) {
            Thread.sleep(50);
            tick();
        }
    }

    // ==================== Worlds ====================

    public World createWorld(WorldCreator creator) {
        return worlds.computeIfAbsent(creator.name(), World::new);
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    // ==================== Players ====================

    /** A player joins: the first time at the spawn of "world", later where they left. */
    public Player connect(String name, Locale locale, boolean op) {
        Player player = knownPlayers.computeIfAbsent(name,
                n -> new Player(n, worlds.get("world").getSpawnLocation()));
        player.setLocale(locale);
        player.setOp(op);
        if (!onlinePlayers.contains(player)) {
            onlinePlayers.add(player);
            pluginManager.callEvent(new PlayerJoinEvent(player));
        }
        return player;
    }

    public void quit(Player player) {
        if (onlinePlayers.contains(player)) {
            pluginManager.callEvent(new PlayerQuitEvent(player));
            player.closeInventory();
            onlinePlayers.remove(player);
        }
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(onlinePlayers);
    }

    public Player getPlayer(UUID id) {
        for (Player player : onlinePlayers) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public Player getPlayerExact(String name) {
        for (Player player : onlinePlayers) {
            if (player.getName().equals(name)) {
                return player;
            }
        }
        return null;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, title);
    }

    // ==================== Commands ====================

    /** Runs a command line such as "ts join" for the sender; false when no plug-in declares it. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        PluginCommand command = findCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions of a partial command line; a trailing space starts a new, empty argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.stripLeading().split(" +", -1);
        PluginCommand command = findCommand(words[0]);
        if (command == null) {
            return List.of();
        }
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private PluginCommand findCommand(String label) {
        for (Plugin plugin : pluginManager.getPlugins()) {
            if (plugin instanceof JavaPlugin javaPlugin) {
                PluginCommand command = javaPlugin.findCommand(label.toLowerCase());
                if (command != null) {
                    return command;
                }
            }
        }
        return null;
    }
}
