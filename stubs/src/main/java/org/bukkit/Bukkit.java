// Stand-in for the Bukkit/Spigot/Paper API, not the real one (see README).
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in for the Bukkit API: static access to the running server. */
public final class Bukkit {

    private static Server server;

    private Bukkit() {}

    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }
}
