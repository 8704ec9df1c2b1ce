// Stand-in for the Bukkit/Spigot/Paper API, not the real one (see README).
package org.bukkit.command;

/** Stand-in for the Bukkit API: a command, handed to its executor and tab completer. */
public abstract class Command {
}
