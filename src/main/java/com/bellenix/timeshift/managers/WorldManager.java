/*
 * Finds or creates the lobby and game worlds named in config when constructed, sets their game
 * rules, and moves players to the lobby or to a configured world for eliminated players. The world
 * getters feed team spawns and the border elsewhere, and either world can be null if creation
 * failed.
 */
package com.bellenix.timeshift.managers;

import com.bellenix.timeshift.TimeShift;
import com.bellenix.timeshift.utils.Logger;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Player;

public class WorldManager {
    private final TimeShift plugin;
    private World lobbyWorld;
    private World gameWorld;

    public WorldManager(TimeShift plugin) {
        this.plugin = plugin;
        loadOrCreateWorlds();
    }

    /**
     * A world already loaded is used as is; only a missing one is created, and configureWorlds
     * then runs for both.
     */
    private void loadOrCreateWorlds() {
        // Get world names from config
        String lobbyWorldName = plugin.getConfig().getString("game.lobby-world", "world");
        String gameWorldName = plugin.getConfig().getString("game.game-world", "timeshift_world");

        // Load or create lobby world
        lobbyWorld = Bukkit.getWorld(lobbyWorldName);
        if (lobbyWorld == null) {
            plugin.getLogger().info("Lobi dünyası bulunamadı, oluşturuluyor: " + lobbyWorldName);
            lobbyWorld = createWorld(lobbyWorldName, World.Environment.NORMAL);
        } else {
            plugin.getLogger().info("Lobi dünyası yüklendi: " + lobbyWorldName);
        }

        // Load or create game world
        gameWorld = Bukkit.getWorld(gameWorldName);
        if (gameWorld == null) {
            plugin.getLogger().info("Oyun dünyası bulunamadı, oluşturuluyor: " + gameWorldName);
            gameWorld = createWorld(gameWorldName, World.Environment.NORMAL);
        } else {
            plugin.getLogger().info("Oyun dünyası yüklendi: " + gameWorldName);
        }

        // Configure worlds
        configureWorlds();
    }

    private World createWorld(String worldName, World.Environment environment) {
        WorldCreator creator = new WorldCreator(worldName);
        creator.environment(environment);
        creator.generateStructures(true);

        // A failed creation returns null; the field keeps it, and later methods here skip or fall
        // back on a null world.
        World world = creator.createWorld();
        if (world != null) {
            plugin.getLogger().info("Dünya başarıyla oluşturuldu: " + worldName);
        } else {
            plugin.getLogger().severe("Dünya oluşturulamadı: " + worldName);
        }

        return world;
    }

    private void configureWorlds() {
        // Configure lobby world
        if (lobbyWorld != null) {
            // The lobby is frozen: no daylight, weather or mob spawning, fixed time and clear
            // weather.
            lobbyWorld.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false);
            lobbyWorld.setGameRule(GameRule.DO_WEATHER_CYCLE, false);
            lobbyWorld.setGameRule(GameRule.DO_MOB_SPAWNING, false);
            lobbyWorld.setGameRule(GameRule.ANNOUNCE_ADVANCEMENTS, false);
            lobbyWorld.setTime(6000); // Noon
            lobbyWorld.setStorm(false);
        }

        // Configure game world
        if (gameWorld != null) {
            // Deaths in the game world drop items and show the death screen, since inventory
            // keeping and immediate respawn are off.
            gameWorld.setGameRule(GameRule.ANNOUNCE_ADVANCEMENTS, false);
            gameWorld.setGameRule(GameRule.DO_IMMEDIATE_RESPAWN, false);
            gameWorld.setGameRule(GameRule.KEEP_INVENTORY, false);
        }
    }

    public World getLobbyWorld() {
        return lobbyWorld;
    }

    public World getGameWorld() {
        return gameWorld;
    }

    public Location getLobbySpawn() {
        if (lobbyWorld == null) {
            // Without a lobby world, the spawn of the server's first loaded world is used.
            return Bukkit.getWorlds().get(0).getSpawnLocation();
        }

        // Get custom spawn from config or use world spawn
        if (plugin.getConfig().contains("game.lobby-spawn.x")) {
            double x = plugin.getConfig().getDouble("game.lobby-spawn.x");
            double y = plugin.getConfig().getDouble("game.lobby-spawn.y");
            double z = plugin.getConfig().getDouble("game.lobby-spawn.z");
            float yaw = (float) plugin.getConfig().getDouble("game.lobby-spawn.yaw", 0);
            float pitch = (float) plugin.getConfig().getDouble("game.lobby-spawn.pitch", 0);
            return new Location(lobbyWorld, x, y, z, yaw, pitch);
        }

        return lobbyWorld.getSpawnLocation();
    }

    public void teleportToLobby(Player player) {
        // With no lobby world the player is not moved.
        if (lobbyWorld != null) {
            player.teleport(getLobbySpawn());
        }
    }

    public void teleportEliminated(Player player) {
        String eliminatedWorldName = plugin.getConfig().getString("game.eliminated-world", "lobby");

        // Eliminated players go to the lobby unless a custom spectator world is configured
        if (eliminatedWorldName.equalsIgnoreCase("lobby")) {
            teleportToLobby(player);
        } else {
            // Teleport to custom spectator world
            World targetWorld = Bukkit.getWorld(eliminatedWorldName);
            if (targetWorld != null) {
                player.teleport(targetWorld.getSpawnLocation());
                Logger.eliminatedPlayerTeleported(player.getName(), eliminatedWorldName);
            } else {
                Logger.eliminatedWorldNotFound(eliminatedWorldName);
                teleportToLobby(player);
            }
        }
    }

    public boolean isInLobbyWorld(Player player) {
        // A null lobby world gives false.
        return player.getWorld().equals(lobbyWorld);
    }

    public boolean isInGameWorld(Player player) {
        return player.getWorld().equals(gameWorld);
    }
}
