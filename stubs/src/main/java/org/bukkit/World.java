// Stand-in for the Paper API: a flat world with game rules, a border and the players standing in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.generator.WorldInfo;

public class World implements WorldInfo {

    public enum Environment {
        NORMAL
    }

    /** The flat world's ground: the highest block in every column. */
    private static final int GROUND_Y = 63;

    private final String name;
    private final Map<GameRule<?>, Object> gameRules = new HashMap<>();
    private final WorldBorder worldBorder = new WorldBorder(this);
    private long time;
    private boolean storm;

    public World(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0, GROUND_Y + 1, 0);
    }

    public <T> boolean setGameRule(GameRule<T> rule, T value) {
        gameRules.put(rule, value);
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) {
        return (T) gameRules.get(rule);
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setStorm(boolean storm) {
        this.storm = storm;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getWorld() == this) {
                players.add(player);
            }
        }
        return players;
    }

    /** The entities inside the box that reaches x, y and z blocks each way from the location. */
    public List<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (Player player : getPlayers()) {
            Location at = player.getLocation();
            if (Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z) {
                nearby.add(player);
            }
        }
        return nearby;
    }

    public int getHighestBlockYAt(Location location) {
        return GROUND_Y;
    }
}
