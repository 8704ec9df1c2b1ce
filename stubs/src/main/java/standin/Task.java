// Stand-in server for trying and testing the plug-in (see README).
package standin;

import java.util.function.Consumer;

import org.bukkit.scheduler.BukkitTask;

/**
 * Stand-in server: a task on its tick clock, for the Bukkit scheduler and for Folia's schedulers
 * (where it is the handle that the task receives). A period below 1 runs it once.
 */
public final class Task implements BukkitTask {

    final long period;
    final StandInPlayer owner;
    final Runnable retired;
    long nextRun;
    private final Consumer<Task> body;
    private volatile boolean cancelled;

    Task(Consumer<Task> body, long firstRun, long period, StandInPlayer owner, Runnable retired) {
        this.body = body;
        this.nextRun = firstRun;
        this.period = period;
        this.owner = owner;
        this.retired = retired;
    }

    void run() {
        body.accept(this);
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
