/*
 * Adapts a BukkitTask to WrappedTask by passing cancel and isCancelled straight through, so
 * callers handle it through the same interface.
 */
package elteto.nest.onarea.scheduler;

import org.bukkit.scheduler.BukkitTask;

/**
 * Bukkit の {@link BukkitTask} を {@link WrappedTask} として扱うラッパー。
 */
public class BukkitWrappedTask implements WrappedTask {

    private final BukkitTask task;

    public BukkitWrappedTask(BukkitTask task) {
        this.task = task;
    }

    @Override
    public void cancel() {
        task.cancel();
    }

    @Override
    public boolean isCancelled() {
        return task.isCancelled();
    }
}
