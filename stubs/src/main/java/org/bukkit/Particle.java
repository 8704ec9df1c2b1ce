// Stand-in for the Bukkit/Spigot/Paper API, not the real one (see README).
package org.bukkit;

/** Stand-in for the Bukkit API: the particle the plug-in draws. */
public enum Particle {
    END_ROD
}
