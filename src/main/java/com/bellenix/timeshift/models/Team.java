/*
 * Models one team: a fixed id, name and color-code prefix, a spawn location that can be replaced,
 * member UUIDs, a current era that starts at STONE_AGE, a per-player map from task id to progress
 * value, and an eliminated flag. advanceEra moves to the next era by order and wipes every
 * member's progress. hasCompletedAllTasks judges completion by how many task entries each member
 * has recorded, not by their values. The colored name methods join the color prefix and the name,
 * then convert the result through ColorUtil.
 */
package com.bellenix.timeshift.models;

import com.bellenix.timeshift.utils.ColorUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;

public class Team {
    
    private final String id;
    private final String name;
    /**
     * Written as an ampersand code such as "&c"; it is placed in front of the name by
     * getColoredName and getColoredNameComponent.
     */
    private final String color; // Team color (legacy & codes)
    private Location spawnLocation;
    
    // Players
    private final Set<UUID> players;
    
    // Progression
    private Era currentEra;
    /**
     * The outer key is the player, the inner key is the task id, and each value is an absolute
     * progress count.
     */
    private final Map<UUID, Map<String, Integer>> playerProgress; // Player -> Task -> Progress
    
    private boolean eliminated;
    
    public Team(String id, String name, String color, Location spawnLocation) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.spawnLocation = spawnLocation;
        this.players = new HashSet<>();
        this.currentEra = Era.STONE_AGE;
        this.playerProgress = new HashMap<>();
        this.eliminated = false;
    }
    
    public void addPlayer(UUID playerId) {
        players.add(playerId);
        // Replaces any existing map, so adding a player who is already a member wipes their
        // recorded progress.
        playerProgress.put(playerId, new HashMap<>());
    }
    
    public void removePlayer(UUID playerId) {
        players.remove(playerId);
        // Also drops the player's progress, so a member who is removed and added again starts from
        // nothing.
        playerProgress.remove(playerId);
    }
    
    public boolean hasPlayer(UUID playerId) {
        return players.contains(playerId);
    }
    
    public Set<UUID> getPlayers() {
        return new HashSet<>(players);
    }
    
    public int getPlayerCount() {
        return players.size();
    }
    
    /**
     * For example, STONE_AGE (order 1) finds order 2, BRONZE_AGE, and then resets progress; at
     * FUTURE_AGE getNext returns null, so the era and the progress both stay unchanged.
     */
    public void advanceEra() {
        Era next = currentEra.getNext();
        if (next != null) {
            currentEra = next;
            resetProgress();
        }
    }
    
    /**
     * Only current members get fresh maps; entries that updateProgress created for non-members
     * stay in place.
     */
    public void resetProgress() {
        for (UUID playerId : players) {
            playerProgress.put(playerId, new HashMap<>());
        }
    }
    
    public void updateProgress(UUID playerId, String taskId, int progress) {
        // Overwrites the stored value rather than adding to it, and creates a map even for a UUID
        // that is not a member.
        playerProgress.computeIfAbsent(playerId, k -> new HashMap<>())
                      .put(taskId, progress);
    }
    
    public int getProgress(UUID playerId, String taskId) {
        // A missing player or task gives 0; the fallback map is temporary and is not stored.
        return playerProgress.getOrDefault(playerId, new HashMap<>())
                             .getOrDefault(taskId, 0);
    }
    
    /**
     * Counts entries of any value, so with requiredTasks 3, the map {a:5, b:0, c:1} passes; a team
     * with no players, or a requiredTasks of 0 or less, returns true.
     */
    public boolean hasCompletedAllTasks(int requiredTasks) {
        for (UUID playerId : players) {
            Map<String, Integer> progress = playerProgress.get(playerId);
            if (progress == null || progress.size() < requiredTasks) {
                return false;
            }
        }
        return true;
    }
    
    // Getters & Setters
    public String getId() { return id; }
    public String getName() { return name; }
    public String getColor() { return color; }
    
    /**
     * Get colored team name for chat
     * Converts & to § for Minecraft display
     */
    public String getColoredName() {
        // Every '&' in the joined string becomes '§', including any '&' in the name itself.
        return ColorUtil.toLegacy(color + name);
    }
    
    /**
     * Get colored team name as Adventure Component
     */
    public Component getColoredNameComponent() {
        return ColorUtil.toComponent(color + name);
    }
    
    /**
     * Get locale key for this team (e.g., "team.red")
     */
    public String getLocaleKey() {
        return "team." + id;
    }
    
    /**
     * The clone keeps callers from moving the stored location, but the setter keeps whatever
     * reference it is given.
     */
    public Location getSpawnLocation() { return spawnLocation.clone(); }
    public void setSpawnLocation(Location location) { this.spawnLocation = location; }
    
    public Era getCurrentEra() { return currentEra; }
    
    public boolean isEliminated() { return eliminated; }
    public void setEliminated(boolean eliminated) { this.eliminated = eliminated; }
}
