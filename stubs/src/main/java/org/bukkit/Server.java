// Stand-in for the Bukkit/Spigot/Paper API, not the real one (see README).
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in for the Bukkit API: the server, implemented by the stand-in server in stubs/. */
public interface Server {

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Collection<? extends Player> getOnlinePlayers();

    World getWorld(String name);

    PluginCommand getPluginCommand(String name);
}
