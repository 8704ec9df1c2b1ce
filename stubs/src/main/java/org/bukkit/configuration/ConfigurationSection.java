// Stand-in for the Bukkit/Spigot/Paper API, not the real one (see README).
package org.bukkit.configuration;

import java.util.Set;

/** Stand-in for the Bukkit API: a section of a configuration. */
public interface ConfigurationSection {

    Set<String> getKeys(boolean deep);
}
