// Stand-in for the Paper API: the server's scheduler, which the server ticks 20 times a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private int nextId = 1;

    /** A negative period runs the task once. */
    BukkitTask schedule(Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(nextId++, runnable, delay, period);
        tasks.add(task);
        return task;
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        return schedule(runnable, delay, -1);
    }

    public void cancelTask(int taskId) {
        for (BukkitTask task : tasks) {
            if (task.getTaskId() == taskId) {
                task.cancel();
            }
        }
    }

    public void tick() {
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.tick()) {
                tasks.remove(task);
            }
        }
    }
}
