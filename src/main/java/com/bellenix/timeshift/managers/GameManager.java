/*
 * Runs one round of the team game from lobby to winner, holding a single current Game whose state
 * moves through WAITING, COUNTDOWN, ACTIVE, FINAL_BATTLE and ENDED. Players join the lobby and are
 * put on a team, and reaching the configured minimum starts a once-per-second countdown that calls
 * startGame. startGame teleports players, clears inventories and hands out era tasks.
 * checkEraAdvancement moves a team to its next era once its players finish their tasks, and a team
 * with no further era or no tasks becomes a finalist, with two finalists starting the final
 * battle. Final-phase deaths eliminate teams until one is left, and the win schedules stopGame,
 * which clears currentGame so the next join creates a new game.
 */
package com.bellenix.timeshift.managers;

import com.bellenix.timeshift.TimeShift;
import com.bellenix.timeshift.models.Era;
import com.bellenix.timeshift.models.Game;
import com.bellenix.timeshift.models.Team;
import com.bellenix.timeshift.utils.ColorUtil;
import com.bellenix.timeshift.utils.Logger;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class GameManager {
    private final TimeShift plugin;
    /**
     * Null until a game is first needed and again after stopGame; once ENDED it stays set until
     * the delayed stop runs, so every public method must allow for both cases.
     */
    private Game currentGame;

    public GameManager(TimeShift plugin) {
        this.plugin = plugin;
        this.currentGame = null;
    }

    public void createGame() {
        // Only a missing or ENDED game is replaced, so a call while a game is waiting or running
        // changes nothing.
        if (currentGame != null && currentGame.getState() != Game.GameState.ENDED) {
            return;
        }

        currentGame = new Game();
        // The configured team count, 2 if unset, is passed to getAvailableTeams to pick the teams
        // for this game.
        int teamCount = plugin.getConfig().getInt("game.team-count", 2);
        // Each game gets its teams fresh from config, so nothing carries over from the last game.
        plugin.getTeamManager().loadTeams();
        List<Team> availableTeams = plugin.getTeamManager().getAvailableTeams(teamCount);

        for (Team team : availableTeams) {
            currentGame.addTeam(team);
        }
    }

    public void joinLobby(Player player) {
        if (currentGame == null) {
            // The first join creates the game, so currentGame is non-null from here on.
            createGame();
        }

        if (currentGame.isInLobby(player.getUniqueId())) {
            player.sendMessage(plugin.getLocaleManager().getMessage(player, "lobby.already-in"));
            return;
        }

        // Only WAITING and COUNTDOWN accept joins; an ENDED game still held here also turns
        // players away until stopGame clears it.
        if (currentGame.getState() != Game.GameState.WAITING && currentGame.getState() != Game.GameState.COUNTDOWN) {
            player.sendMessage(plugin.getLocaleManager().getMessage(player, "game.already-started"));
            return;
        }

        currentGame.addLobbyPlayer(player.getUniqueId());
        // The player is moved to the lobby before any team is chosen, so a player still gets
        // teleported when no team is available.
        plugin.getWorldManager().teleportToLobby(player);

        // Otomatik takım ata
        Team balancedTeam = plugin.getTeamManager().getBalancedTeam(currentGame.getTeams());
        if (balancedTeam != null) {
            balancedTeam.addPlayer(player.getUniqueId());
            player.sendMessage(plugin.getLocaleManager().getMessage(player, "lobby.joined"));
            String teamName = plugin.getLocaleManager().getTeamName(player, balancedTeam);
            player.sendMessage(plugin.getLocaleManager().getMessage(player, "team.selected", "team", teamName));
        }

        // The compass goes to every joining player, even when no balanced team was found.
        giveTeamSelector(player);

        int minPlayers = plugin.getConfig().getInt("game.min-players", 20);
        // The countdown starts only from WAITING, so a join during COUNTDOWN does not start a
        // second timer; with the default min-players of 20, the 20th join starts it.
        if (currentGame.getLobbyPlayerCount() >= minPlayers && currentGame.getState() == Game.GameState.WAITING) {
            startCountdown();
        }
    }

    public void leaveLobby(Player player) {
        if (currentGame == null) {
            return;
        }

        // The player is taken off both the lobby list and their team, so later broadcasts and team
        // checks no longer include them.
        currentGame.removeLobbyPlayer(player.getUniqueId());
        Team team = currentGame.getPlayerTeam(player.getUniqueId());
        if (team != null) {
            team.removePlayer(player.getUniqueId());
        }

        // Only a running countdown is undone; leaving in WAITING, ACTIVE or FINAL_BATTLE just
        // removes the player. Example: with min-players 20, dropping from 20 to 19 during
        // COUNTDOWN cancels it.
        if (currentGame.getState() == Game.GameState.COUNTDOWN) {
            int minPlayers = plugin.getConfig().getInt("game.min-players", 20);
            if (currentGame.getLobbyPlayerCount() < minPlayers) {
                cancelCountdown();
            }
        }
    }

    public void selectTeam(Player player, String teamId) {
        if (currentGame == null) {
            return;
        }

        // Switching is blocked only in ACTIVE and FINAL_BATTLE; WAITING, COUNTDOWN and ENDED still
        // allow it.
        if (currentGame.getState() == Game.GameState.ACTIVE || currentGame.getState() == Game.GameState.FINAL_BATTLE) {
            player.sendMessage(plugin.getLocaleManager().getMessage(player, "team.cannot-change"));
            return;
        }

        Team oldTeam = currentGame.getPlayerTeam(player.getUniqueId());
        Team newTeam = currentGame.getTeamById(teamId);

        // If the id matches no team, newTeam is null and this check is skipped, so the player gets
        // no message at all.
        if (oldTeam != null && oldTeam.equals(newTeam)) {
            String teamName = plugin.getLocaleManager().getTeamName(player, oldTeam);
            player.sendMessage(plugin.getLocaleManager().getMessage(player, "team.already-in", "team", teamName));
            return;
        }

        // A team that is not in this game leaves the player where they are.
        if (oldTeam != null && newTeam != null) {
            oldTeam.removePlayer(player.getUniqueId());
        }

        // A player with no team and a valid id simply joins the new team.
        if (newTeam != null) {
            newTeam.addPlayer(player.getUniqueId());
            String teamName = plugin.getLocaleManager().getTeamName(player, newTeam);
            player.sendMessage(plugin.getLocaleManager().getMessage(player, "team.selected", "team", teamName));
        }
    }

    private void startCountdown() {
        currentGame.setState(Game.GameState.COUNTDOWN);
        int duration = plugin.getConfig().getInt("game.countdown-duration", 60);

        // The runnable keeps its own second counter, runs at once (delay 0) and then every 20
        // ticks. With the default 60 it broadcasts at 60, 50, 40, 30, 20, 10, 5, 4, 3, 2 and 1,
        // then calls startGame on the next run, about 60 seconds in.
        int taskId = new BukkitRunnable() {
            int remaining = duration;

            @Override
            public void run() {
                if (remaining <= 0) {
                    startGame();
                    // Cancelling right after startGame stops the timer, so the game is started
                    // only once from this task.
                    cancel();
                    return;
                }

                if (remaining % 10 == 0 || remaining <= 5) {
                    sendBroadcast("game.starting", "time", String.valueOf(remaining));
                }

                remaining--;
            }
        }.runTaskTimer(plugin, 0L, 20L).getTaskId();

        // The id is kept so cancelCountdown and forceStart can stop this timer; -1 marks that no
        // timer is running.
        currentGame.setCountdownTask(taskId);
    }

    private void cancelCountdown() {
        if (currentGame.getCountdownTask() != -1) {
            Bukkit.getScheduler().cancelTask(currentGame.getCountdownTask());
            currentGame.setCountdownTask(-1);
        }

        // Going back to WAITING lets a later join start a fresh countdown; the lobby is told the
        // minimum, e.g. 20 with the default.
        currentGame.setState(Game.GameState.WAITING);
        sendBroadcast("game.not-enough-players", "min", String.valueOf(plugin.getConfig().getInt("game.min-players", 20)));
    }

    private void startGame() {
        currentGame.setState(Game.GameState.ACTIVE);
        sendBroadcast("game.started");

        plugin.getWorldBorderManager().setupInitialBorder();

        int tasksPerEra = plugin.getConfig().getInt("game.tasks-per-era", 5);

        // Offline lobby players are skipped and get no tasks. A player without a team is first put
        // on the balanced team, then gets the same teleport, cleared inventory and era tasks as
        // everyone else.
        for (UUID playerId : currentGame.getLobbyPlayers()) {
            Player player = Bukkit.getPlayer(playerId);
            if (player != null) {
                Team team = currentGame.getPlayerTeam(playerId);
                if (team != null) {
                    player.teleport(team.getSpawnLocation());

                    player.getInventory().clear();

                    // Tasks are drawn once per player, so teammates can get different random sets
                    // when the era has more than tasks-per-era tasks.
                    List<TaskManager.TaskData> tasks = plugin.getTaskManager().getTasksForEra(team.getCurrentEra(), tasksPerEra);
                    plugin.getTaskTracker().assignTasksToPlayer(playerId, tasks);
                    plugin.getTaskTracker().giveTaskBook(player);
                }
                else {
                    team = plugin.getTeamManager().getBalancedTeam(currentGame.getTeams());
                    if (team != null) {
                        team.addPlayer(playerId);

                        player.teleport(team.getSpawnLocation());

                        player.getInventory().clear();

                        List<TaskManager.TaskData> tasks = plugin.getTaskManager().getTasksForEra(team.getCurrentEra(), tasksPerEra);
                        plugin.getTaskTracker().assignTasksToPlayer(playerId, tasks);
                        plugin.getTaskTracker().giveTaskBook(player);
                    }
                }
            }
        }
    }

    /**
     * A team advances only when every player who is not a spectator has completed at least
     * tasks-per-era tasks. This counts against the config value, not the number of tasks given. A
     * team with no such players counts as all completed.
     */
    public void checkEraAdvancement(Team team) {
        int requiredTasks = plugin.getConfig().getInt("game.tasks-per-era", 5);
        boolean allCompleted = true;

        for (UUID playerId : team.getPlayers()) {
            // Spectators' tasks no longer count, so they do not hold the team back.
            if (currentGame.isSpectator(playerId)) {
                continue;
            }

            List<TaskManager.TaskData> tasks = plugin.getTaskTracker().getPlayerTasks(playerId);
            int completedCount = 0;

            for (TaskManager.TaskData task : tasks) {
                int progress = plugin.getTaskTracker().getProgress(playerId, task.getId());
                // A task counts as done once progress reaches its amount; with amount 16, progress
                // 16 counts and 15 does not.
                if (progress >= task.getAmount()) {
                    completedCount++;
                }
            }

            // The first player short of the required count ends the scan, because one shortfall
            // already keeps the team in its era.
            if (completedCount < requiredTasks) {
                allCompleted = false;
                break;
            }
        }

        if (allCompleted) {
            Logger.teamEraAdvancing(team.getName(), team.getCurrentEra().getDisplayName());

            // getNext returning null marks the last era, so the team becomes a finalist instead of
            // advancing.
            Era nextEra = team.getCurrentEra().getNext();

            if (nextEra == null) {
                Logger.teamReachedFinal();
                handleTeamReachedFinal(team);
                return;
            }

            // Unlike startGame, one list is drawn here and the same tasks go to every online
            // member; an era with no tasks ends the team's progress as if it were the last.
            List<TaskManager.TaskData> nextEraTasks = plugin.getTaskManager().getTasksForEra(nextEra, requiredTasks);

            if (nextEraTasks.isEmpty()) {
                Logger.noTasksForEra(nextEra.getDisplayName());
                handleTeamReachedFinal(team);
                return;
            }

            // The era only advances after the next era's tasks are known to exist, so a team never
            // sits in an era without tasks.
            team.advanceEra();
            Logger.newEra(team.getCurrentEra().getDisplayName());

            sendBroadcast("era.advanced", "team", team.getColoredName(), "era", team.getCurrentEra().getDisplayName());

            // Only online members get the new tasks and an updated book; offline members are
            // skipped here.
            for (UUID playerId : team.getPlayers()) {
                Player player = Bukkit.getPlayer(playerId);
                if (player != null) {
                    Logger.newTasksAssigned(player.getName(), nextEraTasks.size());

                    plugin.getTaskTracker().assignTasksToPlayer(playerId, nextEraTasks);

                    plugin.getTaskTracker().updateTaskBook(player);

                    player.sendMessage(plugin.getLocaleManager().getMessage(player, "era.new", "era", team.getCurrentEra().getDisplayName()));
                    player.sendMessage(plugin.getLocaleManager().getMessage(player, "era.tasks-updated"));
                }
            }
        }
    }

    private void handleTeamReachedFinal(Team team) {
        currentGame.addFinalist(team);

        // The second finalist starts the final battle; before that, reaching the final only gets a
        // broadcast.
        if (currentGame.getFinalists().size() >= 2) {
            startFinalBattle();
        }
        else {
            sendBroadcast("final.reached", "team", team.getColoredName());
        }
    }

    private void startFinalBattle() {
        currentGame.setState(Game.GameState.FINAL_BATTLE);
        sendBroadcast("final.started");

        plugin.getWorldBorderManager().startFinalShrinking();

        // Every team that is not a finalist is marked eliminated and its online players are sent
        // out.
        for (Team team : currentGame.getTeams()) {
            if (!currentGame.getFinalists().contains(team)) {
                team.setEliminated(true);
                eliminateTeam(team);
            }
        }
    }

    private void eliminateTeam(Team team) {
        sendBroadcast("team.eliminated", "team", team.getColoredName());

        for (UUID playerId : team.getPlayers()) {
            Player player = Bukkit.getPlayer(playerId);
            if (player != null) {
                player.sendMessage(plugin.getLocaleManager().getMessage(player, "final.eliminated"));
                // Spectators are set back to survival before they are moved to the eliminated
                // area.
                if (player.getGameMode() == GameMode.SPECTATOR) {
                    player.setGameMode(GameMode.SURVIVAL);
                }
                plugin.getWorldManager().teleportEliminated(player);

                // leaveLobby drops the player from the lobby list and their team, so lobby-only
                // broadcasts stop reaching them and stopGame will not teleport them back.
                leaveLobby(player);
            }
        }
    }

    public void handlePlayerDeath(Player player) {
        // Deaths only count during the final phase. A dead player leaves the team, and the team is
        // eliminated once no living player is left on it: spectators from the task phase don't count.
        if (currentGame == null || !currentGame.isFinalPhase()) {
            return;
        }

        Team team = currentGame.getPlayerTeam(player.getUniqueId());
        if (team == null) {
            return;
        }

        team.removePlayer(player.getUniqueId());

        // allMatch is true for an empty stream, so the death of a team's last player eliminates
        // it.
        if (team.getPlayers().stream().allMatch(currentGame::isSpectator)) {
            team.setEliminated(true);
            checkWinCondition();
        }
    }

    private void checkWinCondition() {
        List<Team> activeTeams = currentGame.getActiveTeams();

        // A winner is declared only when exactly one team is still active; zero or several teams
        // leave the game running.
        if (activeTeams.size() == 1) {
            Team winner = activeTeams.get(0);
            endGame(winner);
        }
    }

    private void endGame(Team winner) {
        // ENDED is set at once, so isGameActive reports false and joins are refused, while the
        // game object waits for the delayed stopGame.
        currentGame.setState(Game.GameState.ENDED);
        sendBroadcast("game.won", "team", winner.getColoredName());

        new BukkitRunnable() {
            @Override
            public void run() {
                stopGame();
            }
        }.runTaskLater(plugin, 200L); // 10 seconds
    }

    public boolean forceStart() {
        if (currentGame == null) {
            createGame();
        }

        // Forcing works from WAITING or COUNTDOWN, but needs at least one lobby player. An ENDED
        // game is waiting for its delayed stop.
        if (currentGame.getState() != Game.GameState.WAITING && currentGame.getState() != Game.GameState.COUNTDOWN) {
            return false;
        }

        if (currentGame.getLobbyPlayerCount() < 1) {
            return false;
        }

        // A running countdown timer is cancelled first so it cannot call startGame a second time.
        if (currentGame.getCountdownTask() != -1) {
            Bukkit.getScheduler().cancelTask(currentGame.getCountdownTask());
            currentGame.setCountdownTask(-1);
        }

        startGame();
        return true;
    }

    public void stopGame() {
        if (currentGame == null) {
            return;
        }

        plugin.getWorldBorderManager().resetBorder();

        // Only players still on the lobby list are restored to survival, cleared and sent back to
        // the lobby.
        for (UUID playerId : currentGame.getLobbyPlayers()) {
            Player player = Bukkit.getPlayer(playerId);
            if (player != null) {
                if (player.getGameMode() == GameMode.SPECTATOR) {
                    player.setGameMode(GameMode.SURVIVAL);
                }
                player.getInventory().clear();
                plugin.getWorldManager().teleportToLobby(player);
            }
        }

        plugin.getTaskTracker().clearAll();

        // The game is reset and then dropped, so the next joinLobby or forceStart builds a new one
        // through createGame.
        currentGame.reset();
        currentGame = null;
    }

    private void giveTeamSelector(Player player) {
        // The slot comes from config, 4 if unset; setItem replaces whatever is in that slot, and
        // the name is localized for each player.
        int slot = plugin.getConfig().getInt("game.team-selector-slot", 4);
        ItemStack compass = new ItemStack(Material.COMPASS);
        ItemMeta meta = compass.getItemMeta();
        String itemName = plugin.getLocaleManager().getMessage(player, "item.team-selector");
        meta.displayName(ColorUtil.toComponent(itemName));
        compass.setItemMeta(meta);
        player.getInventory().setItem(slot, compass);
    }

    private void sendBroadcast(String key, Object... replacements) {
        if (currentGame == null) {
            return;
        }
        // Messages go only to this game's lobby players, each in their own locale; replacements
        // are key/value pairs, so ("time", "10") fills {time}.
        plugin.getLocaleManager().sendMessage(currentGame.getLobbyPlayers(), key, replacements);
    }

    public boolean isGameActive() {
        // An ENDED game counts as inactive even while it is still held waiting for stopGame.
        return currentGame != null && currentGame.getState() != Game.GameState.ENDED;
    }

    public Game getCurrentGame() {
        return currentGame;
    }
}
