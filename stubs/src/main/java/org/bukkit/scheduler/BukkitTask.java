// Stand-in for the Paper API: a task on the scheduler, run once or every period ticks.
package org.bukkit.scheduler;

public class BukkitTask {
    private final int taskId;
    private final Runnable runnable;
    private final long period;
    private long ticksLeft;
    private boolean cancelled;

    BukkitTask(int taskId, Runnable runnable, long delay, long period) {
        this.taskId = taskId;
        this.runnable = runnable;
        this.period = period;
        this.ticksLeft = Math.max(1, delay);
    }

    public int getTaskId() {
        return taskId;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Counts one tick down and runs the task when it is due; true once the task is over. */
    boolean tick() {
        if (!cancelled && --ticksLeft <= 0) {
            try {
                runnable.run();
            } catch (RuntimeException e) {
                System.out.println("[WARNING] Task #" + taskId + " threw an exception");
                e.printStackTrace();
            }
            if (period < 0) {
                return true;
            }
            ticksLeft = Math.max(1, period);
        }
        return cancelled;
    }
}
