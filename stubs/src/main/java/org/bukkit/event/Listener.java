// Stand-in for the Bukkit/Spigot/Paper API, not the real one (see README).
package org.bukkit.event;

/** Stand-in for the Bukkit API: a class holding {@link EventHandler} methods. */
public interface Listener {
}
