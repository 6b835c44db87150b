/*
 * Holds the mutable state of one match: lobby player IDs, the teams in the order they were added,
 * the current phase, a stored countdown task id, the finalist teams and the spectator IDs. Every
 * collection getter returns a fresh copy, so callers can only change this state through the add,
 * remove and set methods. Team lookups scan the list and return the first match or null. reset()
 * returns every field to its constructor value, so one instance can be reused for the next match.
 */
package com.bellenix.timeshift.models;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Game state model
 * 
 * Represents the current game state (lobby or active game)
 */
public class Game {
    
    /**
     * Callers move between these phases with setState, and nothing here enforces their order;
     * within this class only FINAL_BATTLE is tested, by isFinalPhase.
     */
    public enum GameState {
        WAITING,        // Lobi'de bekleniyor
        COUNTDOWN,      // Geri sayım başladı
        ACTIVE,         // Oyun aktif
        FINAL_BATTLE,   // Final savaşı
        ENDED           // Oyun bitti
    }
    
    // Lobby
    private final Set<UUID> lobbyPlayers;
    
    // Teams
    private final List<Team> teams;
    
    // Game state
    private GameState state;
    /**
     * Holds a task id, with -1 meaning no countdown is stored; both the constructor and reset()
     * set it to -1.
     */
    private int countdownTask;
    
    // Final battle
    private final Set<Team> finalists;
    
    // Spectators (elenen oyuncular)
    private final Set<UUID> spectators;
    
    /**
     * A new game starts in WAITING with all collections empty.
     */
    public Game() {
        this.lobbyPlayers = new HashSet<>();
        this.teams = new ArrayList<>();
        this.state = GameState.WAITING;
        this.countdownTask = -1;
        this.finalists = new HashSet<>();
        this.spectators = new HashSet<>();
    }
    
    // ==================== Lobby ====================
    
    public void addLobbyPlayer(UUID playerId) {
        // The set keeps one entry per UUID, so adding a player twice leaves one entry, and
        // removing an absent player does nothing.
        lobbyPlayers.add(playerId);
    }
    
    public void removeLobbyPlayer(UUID playerId) {
        lobbyPlayers.remove(playerId);
    }
    
    public boolean isInLobby(UUID playerId) {
        return lobbyPlayers.contains(playerId);
    }
    
    public Set<UUID> getLobbyPlayers() {
        // Returns a copy, so changes to the returned set do not reach the lobby.
        return new HashSet<>(lobbyPlayers);
    }
    
    public int getLobbyPlayerCount() {
        return lobbyPlayers.size();
    }
    
    // ==================== Teams ====================
    
    public void addTeam(Team team) {
        teams.add(team);
    }
    
    public List<Team> getTeams() {
        return new ArrayList<>(teams);
    }
    
    /**
     * Builds a new list on each call that keeps the insertion order of the teams; for example,
     * with teams A, B and C where B is eliminated, it returns [A, C].
     */
    public List<Team> getActiveTeams() {
        List<Team> active = new ArrayList<>();
        for (Team team : teams) {
            if (!team.isEliminated()) {
                active.add(team);
            }
        }
        return active;
    }
    
    /**
     * If two teams share an id, the one added first is returned; an unknown id gives null.
     */
    public Team getTeamById(String id) {
        for (Team team : teams) {
            if (team.getId().equals(id)) {
                return team;
            }
        }
        return null;
    }
    
    /**
     * A player who belongs to no team, such as one who is only in the lobby or spectating, gives
     * null.
     */
    public Team getPlayerTeam(UUID playerId) {
        for (Team team : teams) {
            if (team.hasPlayer(playerId)) {
                return team;
            }
        }
        return null;
    }
    
    // ==================== Game State ====================
    
    public GameState getState() {
        return state;
    }
    
    public void setState(GameState state) {
        this.state = state;
    }
    
    public int getCountdownTask() {
        return countdownTask;
    }
    
    public void setCountdownTask(int countdownTask) {
        this.countdownTask = countdownTask;
    }
    
    // ==================== Final Battle ====================
    
    public void addFinalist(Team team) {
        // Team does not override equals or hashCode, so finalists are matched by identity, and
        // adding the same Team object twice keeps one entry.
        finalists.add(team);
    }
    
    public Set<Team> getFinalists() {
        return new HashSet<>(finalists);
    }
    
    /**
     * Reads the state field directly; addFinalist does not change the phase.
     */
    public boolean isFinalPhase() {
        return state == GameState.FINAL_BATTLE;
    }
    
    // ==================== Spectators ====================
    
    public void addSpectator(UUID playerId) {
        spectators.add(playerId);
    }
    
    public void removeSpectator(UUID playerId) {
        spectators.remove(playerId);
    }
    
    public boolean isSpectator(UUID playerId) {
        return spectators.contains(playerId);
    }
    
    public Set<UUID> getSpectators() {
        return new HashSet<>(spectators);
    }
    
    /**
     * Only the stored task id goes back to -1; the task it refers to is not touched here.
     */
    public void reset() {
        lobbyPlayers.clear();
        teams.clear();
        finalists.clear();
        spectators.clear();
        state = GameState.WAITING;
        countdownTask = -1;
    }
}
