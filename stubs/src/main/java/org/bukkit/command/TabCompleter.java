// Stand-in for the Bukkit/Spigot/Paper API, not the real one (see README).
package org.bukkit.command;

import java.util.List;

/** Stand-in for the Bukkit API: completes a plug-in's command. */
public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
