// Stand-in for the Bukkit/Spigot/Paper API, not the real one (see README).
package org.bukkit.plugin;

import org.bukkit.event.Listener;

/** Stand-in for the Bukkit API: plug-ins and their event listeners. */
public interface PluginManager {

    void registerEvents(Listener listener, Plugin plugin);

    boolean isPluginEnabled(String name);
}
