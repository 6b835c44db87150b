/*
 * Controls the game world's border during a match. setupInitialBorder sizes and centers it from
 * config, moves team spawns that fall outside, and starts a repeating check that warns and then
 * damages players standing outside. startFinalShrinking later runs a second repeating task that
 * narrows the border step by step to a minimum, tracked in currentSize. Both tasks are kept in
 * fields so stopShrinking, stopPenaltyCheck and resetBorder can cancel them.
 */
package com.bellenix.timeshift.managers;

import com.bellenix.timeshift.TimeShift;
import com.bellenix.timeshift.models.Team;
import com.bellenix.timeshift.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class WorldBorderManager {
    private final TimeShift plugin;
    private BukkitRunnable shrinkTask;
    private BukkitRunnable penaltyTask;
    /**
     * Side length last set by this class; shrink steps subtract from it instead of reading the
     * border.
     */
    private double currentSize;

    // Track how long each player has been outside the border
    private final Map<UUID, Long> outsideStartTime = new HashMap<>();

    public WorldBorderManager(TimeShift plugin) {
        this.plugin = plugin;
    }

    public void setupInitialBorder() {
        World gameWorld = plugin.getWorldManager().getGameWorld();
        if (gameWorld == null) {
            Logger.worldBorderWorldNotFound();
            return;
        }

        WorldBorder border = gameWorld.getWorldBorder();

        // Size is the full side length, so 1000 spans 500 blocks each way from the center.
        double initialSize = plugin.getConfig().getDouble("game.world-border.initial-size", 1000.0);
        double centerX = plugin.getConfig().getDouble("game.world-border.center-x", 0.0);
        double centerZ = plugin.getConfig().getDouble("game.world-border.center-z", 0.0);

        border.setCenter(centerX, centerZ);
        border.setSize(initialSize);
        border.setWarningDistance(50);
        border.setWarningTime(10);

        // startFinalShrinking steps down from this value.
        currentSize = initialSize;

        // Ensure all team spawn locations are within the border
        validateTeamSpawns(border);

        Logger.worldBorderSetup(initialSize, centerX, centerZ);

        // Notify the game's players with localization; startGame teleports them into the game
        // world only after this setup.
        plugin.getLocaleManager().sendMessage(plugin.getGameManager().getCurrentGame().getLobbyPlayers(),
            "border.active", "size", (int)initialSize);

        // Start checking for players outside border
        startOutsidePenaltyCheck();
    }

    private void validateTeamSpawns(WorldBorder border) {
        // Runs after the new center and size are set, so spawns are checked against this game's
        // border; null spawns are left alone.
        if (plugin.getGameManager().getCurrentGame() == null) return;

        for (Team team : plugin.getGameManager().getCurrentGame().getTeams()) {
            Location spawn = team.getSpawnLocation();

            if (spawn == null) continue;

            // Check if spawn is within border bounds
            if (!isInsideBorder(spawn, border)) {
                // Move spawn to a safe location within the border
                Location safeSpawn = findSafeSpawnInBorder(border);
                // The computed spot depends only on the border, so every moved team gets the same
                // spawn.
                team.setSpawnLocation(safeSpawn);

                Logger.worldBorderTeamSpawnFixed(team.getName(), safeSpawn.getBlockX(),
                    safeSpawn.getBlockY(), safeSpawn.getBlockZ());
            }
        }
    }

    private boolean isInsideBorder(Location loc, WorldBorder border) {
        // Tests a square: each axis distance from the center must be at most half the size.
        // Example: size 1000 at center 0 gives halfSize 500, so x = -500 is inside and x = 500.5
        // is outside. Y is not checked.
        double halfSize = border.getSize() / 2.0;
        double centerX = border.getCenter().getX();
        double centerZ = border.getCenter().getZ();

        double distX = Math.abs(loc.getX() - centerX);
        double distZ = Math.abs(loc.getZ() - centerZ);

        return distX <= halfSize && distZ <= halfSize;
    }

    private Location findSafeSpawnInBorder(WorldBorder border) {
        // Calculate spawn coordinates near the border center
        World world = border.getWorld();
        double centerX = border.getCenter().getX();
        double centerZ = border.getCenter().getZ();

        // Offset from center, capped at 100 blocks or a quarter of the border size
        double offset = Math.min(100, border.getSize() / 4);

        // The offset is at most a quarter of the size while the border reaches half the size, so
        // the point lies inside. Example: size 1000 gives min(100, 250) = 100; size 200 gives 50.
        Location spawn = new Location(world, centerX + offset, 100, centerZ + offset);
        // The Y of 100 is replaced: the spawn sits one block above the highest block at that X and
        // Z.
        spawn.setY(world.getHighestBlockYAt(spawn) + 1);

        return spawn;
    }

    private void startOutsidePenaltyCheck() {
        // Config values are in seconds; they are multiplied by 20 into ticks when the timer is
        // scheduled.
        int checkInterval = plugin.getConfig().getInt("game.world-border.outside-penalty.check-interval", 1);
        final int gracePeriod = plugin.getConfig().getInt("game.world-border.outside-penalty.grace-period", 10);
        final double damagePerSecond = plugin.getConfig().getDouble("game.world-border.outside-penalty.damage-per-second", 1.0);
        final World gameWorld = plugin.getWorldManager().getGameWorld();

        if (gameWorld == null) return;

        final WorldBorder border = gameWorld.getWorldBorder();

        penaltyTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Ends itself once no game is running, so no warnings or damage follow a finished
                // match.
                if (plugin.getGameManager().getCurrentGame() == null) {
                    cancel();
                    return;
                }

                // A player who left the game world or the server loses their timer, so coming back
                // outside the border starts the grace period again.
                List<Player> players = gameWorld.getPlayers();
                outsideStartTime.keySet().removeIf(id -> players.stream().noneMatch(p -> p.getUniqueId().equals(id)));

                for (Player player : players) {
                    UUID playerId = player.getUniqueId();
                    Location loc = player.getLocation();

                    if (isInsideBorder(loc, border)) {
                        // Player is inside border, remove from tracking
                        if (outsideStartTime.containsKey(playerId)) {
                            outsideStartTime.remove(playerId);
                            player.sendMessage(plugin.getLocaleManager().getMessage(player, "border.inside"));
                        }
                        continue;
                    }

                    // Player is outside border
                    long currentTime = System.currentTimeMillis();

                    if (!outsideStartTime.containsKey(playerId)) {
                        // First warning
                        outsideStartTime.put(playerId, currentTime);
                        player.sendMessage(plugin.getLocaleManager().getMessage(player, "border.outside",
                            "time", gracePeriod));
                    } else {
                        // Whole seconds by integer division: 2.9 s outside counts as 2.
                        long timeOutside = (currentTime - outsideStartTime.get(playerId)) / 1000;

                        // Damage is applied once per run of the check, so how often it lands
                        // follows check-interval.
                        if (timeOutside >= gracePeriod) {
                            // Apply damage
                            player.damage(damagePerSecond);
                            player.sendMessage(plugin.getLocaleManager().getMessage(player, "border.damage",
                                "damage", damagePerSecond));
                        } else {
                            // Warning countdown
                            long remaining = gracePeriod - timeOutside;
                            // Example with a grace period of 10 and one check a second: remaining
                            // 9, 6 and 3 send a warning. Remaining 0 never gets here, since
                            // timeOutside >= gracePeriod by then.
                            if (remaining % 3 == 0) { // Warn when remaining seconds are a multiple of 3
                                player.sendMessage(plugin.getLocaleManager().getMessage(player, "border.warning",
                                    "time", remaining));
                            }
                        }
                    }
                }
            }
        };

        // First check after 20 ticks, one second, then every checkInterval seconds.
        penaltyTask.runTaskTimer(plugin, 20L, checkInterval * 20L);
    }

    public void startFinalShrinking() {
        World gameWorld = plugin.getWorldManager().getGameWorld();
        if (gameWorld == null) return;

        WorldBorder border = gameWorld.getWorldBorder();

        double shrinkAmount = plugin.getConfig().getDouble("game.world-border.final.shrink-amount", 50.0);
        int shrinkInterval = plugin.getConfig().getInt("game.world-border.final.shrink-interval", 5);
        double minSize = plugin.getConfig().getDouble("game.world-border.final.min-size", 50.0);

        Logger.worldBorderFinalShrinkStarted(shrinkInterval, shrinkAmount);

        // Notify players with localization
        for (Player player : gameWorld.getPlayers()) {
            player.sendMessage(plugin.getLocaleManager().getMessage(player, "border.shrinking",
                "interval", shrinkInterval));
        }

        shrinkTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Example: from 1000 with amount 50 and minimum 50, steps go 950, 900, down to
                // 100; the next step would reach 50, so the border is set to the minimum and the
                // task cancels itself.
                double newSize = currentSize - shrinkAmount;

                if (newSize <= minSize) {
                    newSize = minSize;
                    // Each resize is animated over shrinkInterval seconds, the same length as the
                    // timer period, so one move finishes as the next begins.
                    border.setSize(newSize, shrinkInterval);
                    currentSize = newSize;

                    // Notify players about minimum size with localization
                    for (Player player : gameWorld.getPlayers()) {
                        player.sendMessage(plugin.getLocaleManager().getMessage(player, "border.minimum",
                            "size", (int)minSize));
                    }

                    cancel();
                    return;
                }

                border.setSize(newSize, shrinkInterval);
                currentSize = newSize;

                // Notify players with localization
                for (Player player : gameWorld.getPlayers()) {
                    player.sendMessage(plugin.getLocaleManager().getMessage(player, "border.shrunk",
                        "size", (int)newSize));
                }

                Logger.worldBorderShrunk(newSize);
            }
        };

        // Start after 10 seconds, then repeat every shrink-interval seconds
        shrinkTask.runTaskTimer(plugin, 200L, shrinkInterval * 20L);
    }

    public void stopShrinking() {
        // Acts only on a live task; calling it before any shrink or a second time does nothing.
        if (shrinkTask != null && !shrinkTask.isCancelled()) {
            shrinkTask.cancel();
            Logger.worldBorderShrinkStopped();
        }
    }

    public void stopPenaltyCheck() {
        if (penaltyTask != null && !penaltyTask.isCancelled()) {
            penaltyTask.cancel();
            Logger.worldBorderPenaltyStopped();
        }
        // Cleared even when no task ran, so the next game starts every grace period fresh.
        outsideStartTime.clear();
    }

    public void resetBorder() {
        stopShrinking();
        stopPenaltyCheck();

        World gameWorld = plugin.getWorldManager().getGameWorld();
        if (gameWorld == null) return;

        WorldBorder border = gameWorld.getWorldBorder();
        border.setSize(60000000); // Reset to default (very large)
        // Also drops the configured center, putting the border back around the origin.
        border.setCenter(0, 0);

        Logger.worldBorderReset();
    }

    public double getCurrentSize() {
        return currentSize;
    }

    public boolean isShrinking() {
        // True from startFinalShrinking until the task reaches the minimum or is stopped.
        return shrinkTask != null && !shrinkTask.isCancelled();
    }
}
