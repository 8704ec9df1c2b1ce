package org.bukkit;

/** Stand-in for the Bukkit API: the particle the plug-in draws. */
public enum Particle {
    END_ROD
}
