// Stand-in for the Bukkit/Spigot/Paper API, not the real one (see README).
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

/** Stand-in for the Bukkit API: a loaded plug-in. */
public interface Plugin {

    File getDataFolder();

    Logger getLogger();

    Server getServer();

    InputStream getResource(String filename);

    void saveResource(String resourcePath, boolean replace);

    FileConfiguration getConfig();

    void reloadConfig();
}
