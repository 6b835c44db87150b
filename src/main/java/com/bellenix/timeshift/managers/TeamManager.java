/*
 * Holds the configured teams in a map keyed by id and offers lookup, a capped team list for a
 * game, and the least-filled team for placing a player.
 */
package com.bellenix.timeshift.managers;

import com.bellenix.timeshift.TimeShift;
import com.bellenix.timeshift.models.Team;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Teams are read from the "teams" config section when this is constructed and again, as new Team
 * objects, by loadTeams for each new game. The section keys become team ids.
 */
public class TeamManager {
    private final TimeShift plugin;
    private final Map<String, Team> teams;

    public TeamManager(TimeShift plugin) {
        this.plugin = plugin;
        this.teams = new HashMap<>();
        loadTeams();
    }

    public void loadTeams() {
        ConfigurationSection teamsSection = plugin.getConfig().getConfigurationSection("teams");
        if (teamsSection == null) return;

        // Get game world for team spawn locations
        World world = plugin.getWorldManager().getGameWorld();
        if (world == null) {
            // Fallback to default world if game world is not available
            plugin.getLogger().warning("Oyun dünyası bulunamadı! Varsayılan dünya kullanılıyor.");
            // Without a game world, spawns are built in the first world the server has loaded.
            world = Bukkit.getWorlds().get(0);
        }

        for (String teamId : teamsSection.getKeys(false)) {
            // Missing keys give a null name or color and 0 for a coordinate, so an incomplete
            // entry still becomes a team.
            String name = teamsSection.getString(teamId + ".name");
            String color = teamsSection.getString(teamId + ".color");
            int x = teamsSection.getInt(teamId + ".spawn-x");
            int y = teamsSection.getInt(teamId + ".spawn-y");
            int z = teamsSection.getInt(teamId + ".spawn-z");

            Location spawn = new Location(world, x, y, z);
            Team team = new Team(teamId, name, color, spawn);
            // put replaces a team with the same id; the map is not cleared, so ids no longer in
            // config keep their earlier Team.
            teams.put(teamId, team);
        }
    }

    public Team getTeam(String id) {
        return teams.get(id);
    }

    public Collection<Team> getAllTeams() {
        return teams.values();
    }

    public List<Team> getAvailableTeams(int maxTeams) {
        List<Team> available = new ArrayList<>(teams.values());
        // Takes the first maxTeams teams in the map's iteration order from a copy, so the result
        // is backed by that copy, not the stored map; 0 gives an empty list.
        return available.subList(0, Math.min(maxTeams, available.size()));
    }

    public Team getBalancedTeam(List<Team> activeTeams) {
        Team smallest = null;
        int minSize = Integer.MAX_VALUE;

        for (Team team : activeTeams) {
            // Strict < keeps the earlier team on a tie: sizes 3, 2, 2 pick the second. An empty
            // list returns null.
            if (team.getPlayerCount() < minSize) {
                minSize = team.getPlayerCount();
                smallest = team;
            }
        }

        return smallest;
    }
}
