// Stand-in for the Bukkit/Spigot/Paper API, not the real one (see README).
package org.bukkit.command;

/** Stand-in for the Bukkit API: runs a plug-in's command. */
public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
