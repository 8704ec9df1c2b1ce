// Stand-in for the Bukkit/Spigot/Paper API, not the real one (see README).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Stand-in for the Bukkit API: runs tasks on the server thread, counted in ticks. */
public interface BukkitScheduler {

    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
