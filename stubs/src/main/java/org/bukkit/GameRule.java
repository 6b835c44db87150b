// Stand-in for the Paper API: the game rules that worlds keep.
package org.bukkit;

/**
 * Keeps only a name here; Bukkit's GameRule also exposes getName and getType.
 */
public final class GameRule<T> {
    public static final GameRule<Boolean> DO_DAYLIGHT_CYCLE = new GameRule<>("doDaylightCycle");
    public static final GameRule<Boolean> DO_WEATHER_CYCLE = new GameRule<>("doWeatherCycle");
    public static final GameRule<Boolean> DO_MOB_SPAWNING = new GameRule<>("doMobSpawning");
    public static final GameRule<Boolean> ANNOUNCE_ADVANCEMENTS = new GameRule<>("announceAdvancements");
    public static final GameRule<Boolean> DO_IMMEDIATE_RESPAWN = new GameRule<>("doImmediateRespawn");
    public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>("keepInventory");

    private final String name;

    private GameRule(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
