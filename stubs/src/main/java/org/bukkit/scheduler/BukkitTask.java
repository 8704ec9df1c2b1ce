// Stand-in for the Bukkit/Spigot/Paper API, not the real one (see README).
package org.bukkit.scheduler;

/** Stand-in for the Bukkit API: a scheduled task. */
public interface BukkitTask {

    void cancel();

    boolean isCancelled();
}
