package org.bukkit;

/** Stand-in for the Bukkit API: a world, known by its name. */
public interface World {

    String getName();
}
