/*
 * Exposes TimeShift state to PlaceholderAPI under the "timeshift" identifier. onRequest resolves a
 * parameter by testing exact names first, then team suffixes, then names that need a player, and
 * returns the first match. Values come from the current Game (teams, spectators, state), the
 * plugin config (PvP flags, worlds, border size, eras) and the world border, locale and task
 * managers. PvP and fallback texts are localized for the requesting player, or for the default
 * locale when no player is given.
 */
package com.bellenix.timeshift.integrations;

import com.bellenix.timeshift.TimeShift;
import com.bellenix.timeshift.models.Game;
import com.bellenix.timeshift.models.Team;

import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

/**
 * PlaceholderAPI integration for TimeShift.
 * Provides placeholders for world border size, PVP status, teams, ages, and player tasks.
 */
public class TimeShiftExpansion extends PlaceholderExpansion {
    
    /**
     * Plugin root, used on every request to reach the game, config, locale, world border and task
     * managers.
     */
    private final TimeShift plugin;
    
    public TimeShiftExpansion(TimeShift plugin) {
        this.plugin = plugin;
    }
    
    @Override
    @NotNull
    public String getIdentifier() {
        return "timeshift";
    }
    
    @Override
    @NotNull
    public String getAuthor() {
        return "Tarvon";
    }
    
    @Override
    @NotNull
    public String getVersion() {
        return "1.0.0";
    }
    
    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }
    
    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        // Read once per request and may be null; each game-based branch below checks it and falls
        // back to "0" or a disabled or unknown text.
        Game game = plugin.getGameManager().getCurrentGame();
        
        // World border placeholders
        if (params.equals("world_border_size")) {
            // The cast truncates the live border size, e.g. 999.7 becomes "999".
            return String.valueOf((int) plugin.getWorldBorderManager().getCurrentSize());
        }
        
        // PVP placeholders (using config values)
        if (params.equals("pvp_enabled_in_tasks")) {
            boolean enabled = plugin.getConfig().getBoolean("game.pvp.enabled-in-tasks", false);
            // Uses the requester's locale when a player is passed, otherwise the default locale;
            // the other PvP branches repeat this choice.
            String locale = player != null ? plugin.getLocaleManager().getPlayerLocale(player.getPlayer()) : plugin.getLocaleManager().getDefaultLocale();
            return enabled ? plugin.getLocaleManager().getMessage(locale, "placeholder.pvp-enabled") : plugin.getLocaleManager().getMessage(locale, "placeholder.pvp-disabled");
        }
        
        if (params.equals("pvp_enabled_in_final")) {
            boolean enabled = plugin.getConfig().getBoolean("game.pvp.enabled-in-final", true);
            String locale = player != null ? plugin.getLocaleManager().getPlayerLocale(player.getPlayer()) : plugin.getLocaleManager().getDefaultLocale();
            return enabled ? plugin.getLocaleManager().getMessage(locale, "placeholder.pvp-enabled") : plugin.getLocaleManager().getMessage(locale, "placeholder.pvp-disabled");
        }
        
        // PVP placeholder (dynamic based on game state)
        if (params.equals("game_pvp")) {
            String locale = player != null ? plugin.getLocaleManager().getPlayerLocale(player.getPlayer()) : plugin.getLocaleManager().getDefaultLocale();
            if (game == null) {
                return plugin.getLocaleManager().getMessage(locale, "placeholder.pvp-disabled");
            }
            
            // Check PVP based on game state and configuration
            if (game.getState() == Game.GameState.ACTIVE) {
                // ACTIVE reads the task-phase flag (default false) and FINAL_BATTLE reads the
                // final flag (default true), which matches the damage checks in the player
                // listener; every other state reports PvP as disabled.
                boolean enabled = plugin.getConfig().getBoolean("game.pvp.enabled-in-tasks", false);
                return enabled ? plugin.getLocaleManager().getMessage(locale, "placeholder.pvp-enabled") : plugin.getLocaleManager().getMessage(locale, "placeholder.pvp-disabled");
            } else if (game.getState() == Game.GameState.FINAL_BATTLE) {
                boolean enabled = plugin.getConfig().getBoolean("game.pvp.enabled-in-final", true);
                return enabled ? plugin.getLocaleManager().getMessage(locale, "placeholder.pvp-enabled") : plugin.getLocaleManager().getMessage(locale, "placeholder.pvp-disabled");
            } else {
                return plugin.getLocaleManager().getMessage(locale, "placeholder.pvp-disabled");
            }
        }
        
        // Initial world border size
        if (params.equals("world_border_initial_size")) {
            // Reports the configured starting size (default 1000), not the live size given by
            // world_border_size.
            return String.valueOf((int) plugin.getConfig().getDouble("game.world-border.initial-size", 1000.0));
        }
        
        // Lobby world
        if (params.equals("lobby_world")) {
            return plugin.getConfig().getString("game.lobby-world", "world");
        }
        
        // Game world
        if (params.equals("game_world")) {
            return plugin.getConfig().getString("game.game-world", "timeshift_world");
        }
        
        // Team count
        if (params.equals("teams")) {
            if (game == null) {
                return "0";
            }
            return String.valueOf(game.getTeams().size());
        }
        
        // Era count
        if (params.equals("ages")) {
            // Counts only the direct child keys of the eras section.
            return String.valueOf(plugin.getConfig().getConfigurationSection("eras").getKeys(false).size());
        }
        
        // Total died players
        if (params.equals("died_players")) {
            if (game == null) {
                return "0";
            }
            // Dead players are counted as the game's spectators.
            return String.valueOf(game.getSpectators().size());
        }
        
        // Team player counts (e.g., %timeshift_red_players%)
        if (params.endsWith("_players") && !params.endsWith("_died_players")) {
            // Reached only after the exact names above, so "died_players" never gets here, and the
            // second test sends names like "red_died_players" to the next branch. Removing the
            // suffix turns "red_players" into team id "red"; an unknown id or no game gives "0".
            String teamId = params.replace("_players", "");
            if (game != null) {
                Team team = game.getTeamById(teamId);
                if (team != null) {
                    return String.valueOf(team.getPlayerCount());
                }
            }
            return "0";
        }
        
        // Team died player counts (e.g., %timeshift_red_died_players%)
        if (params.endsWith("_died_players")) {
            String teamId = params.replace("_died_players", "");
            if (game != null) {
                Team team = game.getTeamById(teamId);
                if (team != null) {
                    int diedCount = 0;
                    // Counts team members who are spectators, e.g. a team of 4 with 1 spectator
                    // gives "1".
                    for (UUID playerId : team.getPlayers()) {
                        if (game.isSpectator(playerId)) {
                            diedCount++;
                        }
                    }
                    return String.valueOf(diedCount);
                }
            }
            return "0";
        }
        
        // Team ages (e.g., %timeshift_red_age%)
        if (params.endsWith("_age")) {
            // The exact name "ages" was handled earlier, so only team-prefixed names such as
            // "red_age" reach this branch.
            String teamId = params.replace("_age", "");
            if (game != null) {
                Team team = game.getTeamById(teamId);
                if (team != null) {
                    return team.getCurrentEra().getDisplayName();
                }
            }
            // The unknown-era text always uses the default locale, not the requester's.
            return plugin.getLocaleManager().getMessage(plugin.getLocaleManager().getDefaultLocale(), "era.unknown");
        }
        
        // Player-specific placeholders
        if (player != null) {
            // Task placeholder (e.g., %timeshift_task%)
            if (params.equals("task")) {
                // Formats as completed/total, e.g. 2 of 5 assigned tasks gives "2/5".
                int completed = plugin.getTaskTracker().getCompletedTaskCount(player.getUniqueId());
                int total = plugin.getTaskTracker().getPlayerTasks(player.getUniqueId()).size();
                return completed + "/" + total;
            }
            
            // Team placeholder (e.g., %timeshift_team%)
            if (params.equals("team")) {
                if (game != null) {
                    Team team = game.getPlayerTeam(player.getUniqueId());
                    if (team != null) {
                        return team.getName();
                    }
                }
                // This lookup passes the online Player instead of a locale string.
                return plugin.getLocaleManager().getMessage(player.getPlayer(), "team.none");
            }
        }
        
        // Unknown parameters, and player-only ones requested without a player, return null, which
        // PlaceholderAPI treats as an unknown placeholder.
        return null;
    }
}
