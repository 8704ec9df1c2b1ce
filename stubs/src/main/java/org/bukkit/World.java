// Stand-in for the Bukkit/Spigot/Paper API, not the real one (see README).
package org.bukkit;

/** Stand-in for the Bukkit API: a world, known by its name. */
public interface World {

    String getName();
}
