// Stand-in for the Bukkit/Spigot/Paper API, not the real one (see README).
package org.bukkit.event;

/** Stand-in for the Bukkit API: only named here because javac reads it in ProtocolLib's event signatures. */
public interface Cancellable {
}
