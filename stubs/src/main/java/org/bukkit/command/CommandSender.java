// Stand-in for the Bukkit/Spigot/Paper API, not the real one (see README).
package org.bukkit.command;

/** Stand-in for the Bukkit API: who runs a command, a player or the console. */
public interface CommandSender {

    void sendMessage(String message);
}
