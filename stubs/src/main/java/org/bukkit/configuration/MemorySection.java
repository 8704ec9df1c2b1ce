// Stand-in for the Bukkit/Spigot/Paper API, not the real one (see README).
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Bukkit API: a section over nested maps, read and written by dotted paths
 * ("areas.spawn.minX"). A nested map is a subsection.
 */
public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> map;

    protected MemorySection(Map<String, Object> map) {
        this.map = map;
    }

    /** Keys of this section; deep adds the dotted paths of every subsection's keys too. */
    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        addKeys(map, "", deep, keys);
        return keys;
    }

    private static void addKeys(Map<String, Object> section, String prefix, boolean deep, Set<String> keys) {
        for (Map.Entry<String, Object> entry : section.entrySet()) {
            keys.add(prefix + entry.getKey());
            if (deep && entry.getValue() instanceof Map) {
                addKeys(asMap(entry.getValue()), prefix + entry.getKey() + ".", true, keys);
            }
        }
    }

    private Object raw(String path) {
        Object value = map;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(part);
        }
        return value;
    }

    /**
     * An empty path looks up the key "" here and gives null, where Bukkit returns this section
     * itself; no defaults are consulted either, so a missing path gives null instead of a default
     * value.
     */
    public Object get(String path) {
        return raw(path);
    }

    public boolean contains(String path) {
        return raw(path) != null;
    }

    public boolean isConfigurationSection(String path) {
        return raw(path) instanceof Map;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = raw(path);
        return value instanceof Map ? new MemorySection(asMap(value)) : null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = raw(path);
        return value == null ? def : value.toString();
    }

    /**
     * With no defaults in this stub, a missing path gives 0, where Bukkit would first fall back to
     * the default configuration's value.
     */
    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return raw(path) instanceof Number number ? number.intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return raw(path) instanceof Boolean bool ? bool : def;
    }

    /** Sets the value at the path, creating the sections on the way; null removes it. */
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> section = map;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = section.get(parts[i]);
            if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new LinkedHashMap<String, Object>();
                section.put(parts[i], child);
            }
            section = asMap(child);
        }
        String last = parts[parts.length - 1];
        if (value == null) {
            section.remove(last);
        } else {
            section.put(last, value);
        }
    }

    @SuppressWarnings("unchecked")
    protected static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }
}
