/*
 * Runs each scheduler operation on the Bukkit scheduler by wrapping the task in a BukkitRunnable.
 * The two per-player methods check that the player is still online before running the task.
 */
package elteto.nest.onarea.scheduler;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Bukkit の BukkitScheduler を使用する実装。
 * Spigot / Paper 環境で使用される。
 */
public class BukkitSchedulerWrapper implements SchedulerWrapper {

    @Override
    public WrappedTask runTaskTimerForEntity(Plugin plugin, Player player, Runnable task,
                                              long delayTicks, long periodTicks) {
        BukkitRunnable runnable = new BukkitRunnable() {
            @Override
            public void run() {
                // The timer cancels its own scheduled task once the player goes offline, so it
                // stops repeating without the caller doing anything.
                if (!player.isOnline()) {
                    cancel();
                    return;
                }
                task.run();
            }
        };
        // runTaskTimer returns the BukkitTask handle, which is wrapped for the caller.
        return new BukkitWrappedTask(runnable.runTaskTimer(plugin, delayTicks, periodTicks));
    }

    @Override
    public void runTaskForEntity(Plugin plugin, Player player, Runnable task) {
        new BukkitRunnable() {
            @Override
            public void run() {
                // If the player leaves before the next tick, the task is skipped silently.
                if (player.isOnline()) {
                    task.run();
                }
            }
        }.runTask(plugin);
    }

    @Override
    public WrappedTask runTaskTimerGlobal(Plugin plugin, Runnable task, long delayTicks, long periodTicks) {
        BukkitRunnable runnable = new BukkitRunnable() {
            @Override
            public void run() {
                task.run();
            }
        };
        return new BukkitWrappedTask(runnable.runTaskTimer(plugin, delayTicks, periodTicks));
    }
}
