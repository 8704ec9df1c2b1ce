// Stand-in for the Bukkit/Spigot/Paper API, not the real one (see README).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Stand-in for the Bukkit API: a configuration in YAML, read and written with SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setAllowUnicode(true);
        return map.isEmpty() ? "" : new Yaml(options).dump(map);
    }

    /** Reads the file; one that is missing or not valid YAML is logged and gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            Logger.getLogger(YamlConfiguration.class.getName()).log(Level.SEVERE, "Cannot load " + file, e);
            return new YamlConfiguration();
        }
    }

    /** Reads the text and closes the reader; text that is not valid YAML is logged and gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try (reader) {
            if (new Yaml().load(reader) instanceof Map<?, ?> data) {
                copy(data, config.map);
            }
        } catch (IOException | RuntimeException e) {
            Logger.getLogger(YamlConfiguration.class.getName()).log(Level.SEVERE, "Cannot load configuration", e);
        }
        return config;
    }

    private static void copy(Map<?, ?> from, Map<String, Object> to) {
        for (Map.Entry<?, ?> entry : from.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map<?, ?> section) {
                Map<String, Object> copy = new LinkedHashMap<>();
                copy(section, copy);
                value = copy;
            }
            to.put(String.valueOf(entry.getKey()), value);
        }
    }
}
