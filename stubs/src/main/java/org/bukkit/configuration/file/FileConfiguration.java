// Stand-in for the Bukkit/Spigot/Paper API, not the real one (see README).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import org.bukkit.configuration.MemorySection;

/** Stand-in for the Bukkit API: a configuration kept in a file, saved in UTF-8. */
public abstract class FileConfiguration extends MemorySection {

    protected FileConfiguration() {
        super(new LinkedHashMap<>());
    }

    public abstract String saveToString();

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}
