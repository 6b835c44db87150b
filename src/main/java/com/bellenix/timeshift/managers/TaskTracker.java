/*
 * Keeps each player's assigned tasks and per-task counts in memory, keyed by UUID, and shows them
 * in a written book in the player's inventory. assignTasksToPlayer sets a player up, and
 * updateProgress records counts. getProgress, getCompletedTaskCount and buildTaskPages read those
 * counts back, treating a task as done once its count reaches its amount. giveTaskBook and
 * updateTaskBook both build their pages through buildTaskPages.
 */
package com.bellenix.timeshift.managers;

import com.bellenix.timeshift.TimeShift;
import com.bellenix.timeshift.models.Team;
import com.bellenix.timeshift.utils.ColorUtil;
import com.bellenix.timeshift.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public class TaskTracker {
    private final TimeShift plugin;
    private final Map<UUID, List<TaskManager.TaskData>> playerTasks;
    /**
     * Player UUID to task id to the last reported count; a task with no entry reads as 0.
     */
    private final Map<UUID, Map<String, Integer>> playerProgress;

    public TaskTracker(TimeShift plugin) {
        this.plugin = plugin;
        this.playerTasks = new HashMap<>();
        this.playerProgress = new HashMap<>();
    }

    public void assignTasksToPlayer(UUID playerId, List<TaskManager.TaskData> tasks) {
        // Stores a copy, so later changes to the caller's list don't reach the book, and replaces
        // any earlier progress map, so reassigning resets every count to 0.
        playerTasks.put(playerId, new ArrayList<>(tasks));
        playerProgress.put(playerId, new HashMap<>());
        
        Logger.tasksAssigned(tasks.size(), playerId.toString());
        for (TaskManager.TaskData task : tasks) {
            Logger.taskDetails(task.getDescription(), task.getType());
        }
    }

    public void updateProgress(UUID playerId, String taskId, int current, int required) {
        // Overwrites the count with current rather than adding to it, and creates the player's map
        // if none exists; required is not stored.
        playerProgress.computeIfAbsent(playerId, k -> new HashMap<>())
                .put(taskId, current);
    }

    public int getProgress(UUID playerId, String taskId) {
        // The empty default map is not stored, so reading an unknown player or task returns 0
        // without creating entries.
        return playerProgress.getOrDefault(playerId, new HashMap<>()).getOrDefault(taskId, 0);
    }

    public List<TaskManager.TaskData> getPlayerTasks(UUID playerId) {
        // Known players get the stored list itself; unknown players get a new empty list that is
        // not kept.
        return playerTasks.getOrDefault(playerId, new ArrayList<>());
    }

    public void giveTaskBook(Player player) {
        ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
        BookMeta meta = (BookMeta) book.getItemMeta();

        String title = plugin.getLocaleManager().getMessage(player, "task.book-title");
        String author = plugin.getLocaleManager().getMessage(player, "task.book-author");

        meta.setTitle(title);
        meta.setAuthor(author);

        // Build pages with task info
        List<Component> pages = buildTaskPages(player);
        meta.pages(pages);

        book.setItemMeta(meta);

        // Give book to player in the configured slot (default 0)
        int slot = plugin.getConfig().getInt("game.task-book-slot", 0);
        // Replaces whatever item is in that slot.
        player.getInventory().setItem(slot, book);
    }

    public void updateTaskBook(Player player) {
        // Find and update player's task book
        int slot = plugin.getConfig().getInt("game.task-book-slot", 0);
        ItemStack item = player.getInventory().getItem(slot);

        // Any written book in the slot is taken as the task book and only its pages are rebuilt,
        // keeping title and author; an empty slot or any other item leads to a fresh book in that
        // slot.
        if (item != null && item.getType() == Material.WRITTEN_BOOK) {
            BookMeta meta = (BookMeta) item.getItemMeta();
            List<Component> pages = buildTaskPages(player);
            meta.pages(pages);
            item.setItemMeta(meta);
        } else {
            // Book doesn't exist, give new one
            giveTaskBook(player);
        }
    }

    /**
     * Lays tasks out three per page in assignment order. Example: 7 tasks give ceil(7/3) = 3 pages
     * holding tasks 0-2, 3-5 and 6. Page 0 carries the header plus team and era lines when the
     * player has a team in the current game; later pages open with a page-of-total line.
     */
    private List<Component> buildTaskPages(Player player) {
        List<Component> pages = new ArrayList<>();
        UUID playerId = player.getUniqueId();
        List<TaskManager.TaskData> tasks = getPlayerTasks(playerId);

        // Get team info and era from game manager
        Team team = plugin.getGameManager().getCurrentGame() != null ?
                   plugin.getGameManager().getCurrentGame().getPlayerTeam(playerId) : null;

        int tasksPerPage = 3;
        int totalPages = (int) Math.ceil((double) tasks.size() / tasksPerPage);

        // With no tasks totalPages is 0, so Math.max keeps one page to carry the no-tasks message.
        for (int page = 0; page < Math.max(1, totalPages); page++) {
            StringBuilder content = new StringBuilder();

            // Header
            if (page == 0) {
                String header = plugin.getLocaleManager().getMessage(player, "task.book-header");
                content.append(header).append("\n\n");

                if (team != null) {
                    String teamLine = plugin.getLocaleManager().getMessage(player, "task.book-team",
                        "team", team.getColor() + team.getName());
                    String eraLine = plugin.getLocaleManager().getMessage(player, "task.book-era",
                        "era", team.getCurrentEra().getDisplayName());
                    content.append(teamLine).append("\n");
                    content.append(eraLine).append("\n\n");
                }
            } else {
                String pageHeader = plugin.getLocaleManager().getMessage(player, "task.book-page",
                    "page", page + 1, "total", totalPages);
                content.append(pageHeader).append("\n\n");
            }

            // Tasks for this page
            if (tasks.isEmpty() && page == 0) {
                String noTasks = plugin.getLocaleManager().getMessage(player, "task.book-no-tasks");
                content.append(noTasks);
            } else {
                int startIdx = page * tasksPerPage;
                int endIdx = Math.min(startIdx + tasksPerPage, tasks.size());

                for (int i = startIdx; i < endIdx; i++) {
                    TaskManager.TaskData task = tasks.get(i);
                    int current = getProgress(playerId, task.getId());
                    int required = task.getAmount();
                    // An amount of 0 makes the task complete from the start.
                    boolean completed = current >= required;

                    String icon = completed ? "&a✔" : "&c✗";
                    content.append(icon).append(" &7");

                    if (completed) {
                        // Completed tasks have strikethrough
                        content.append("&m").append(task.getDescription()).append("&r\n");
                    } else {
                        // Replace total with remaining count
                        int remaining = required - current;
                        // contains is a plain substring test, so it also passes when the digits
                        // sit only inside a longer number, as required 5 in "Collect 15 logs"; the
                        // regex then matches nothing and the text stays as it was.
                        String taskDesc = task.getDescription();

                        // Try to replace the total number in description with remaining count
                        if (taskDesc.contains(String.valueOf(required))) {
                            // Example: required 5, current 2 and "Collect 5 logs" becomes "Collect
                            // 3 logs (2/5)". Every occurrence of the whole number is replaced, not
                            // digits inside another number.
                            taskDesc = taskDesc.replaceAll("(?<!\\d)" + required + "(?!\\d)", String.valueOf(remaining));
                        }

                        content.append(taskDesc);
                        // Also show progress in parentheses
                        content.append(" &8(").append(current).append("/").append(required).append(")\n");
                    }

                    // Blank line between tasks on a page, none after the last.
                    if (i < endIdx - 1) content.append("\n");
                }
            }

            pages.add(ColorUtil.toComponent(content.toString()));
        }

        return pages;
    }

    public void clearPlayer(UUID playerId) {
        playerTasks.remove(playerId);
        playerProgress.remove(playerId);
    }

    public void clearAll() {
        playerTasks.clear();
        playerProgress.clear();
    }

    /**
     * Same rule as the book, count at least the amount; a player with no tasks gives 0.
     */
    public int getCompletedTaskCount(UUID playerId) {
        List<TaskManager.TaskData> tasks = getPlayerTasks(playerId);
        int completed = 0;

        for (TaskManager.TaskData task : tasks) {
            int progress = getProgress(playerId, task.getId());
            if (progress >= task.getAmount()) {
                completed++;
            }
        }

        return completed;
    }
}
