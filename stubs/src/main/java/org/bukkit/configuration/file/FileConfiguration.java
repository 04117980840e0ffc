// Stand-in for the Bukkit API: a configuration that is saved to a file, with defaults that answer
// for missing paths and, with copyDefaults(true), are written where the file lacks them.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    private final Options options = new Options();
    private Map<String, Object> defaults = new LinkedHashMap<>();

    protected FileConfiguration(Map<String, Object> values) {
        super(values);
    }

    public static class Options {
        private boolean copyDefaults;

        public Options copyDefaults(boolean value) {
            copyDefaults = value;
            return this;
        }
    }

    public Options options() {
        return options;
    }

    public void addDefault(String path, Object value) {
        new ConfigurationSection(defaults).set(path, value);
    }

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults.values;
    }

    private Object getOrDefault(String path) {
        Object value = get(path);
        return value != null ? value : new ConfigurationSection(defaults).get(path);
    }

    public String getString(String path) {
        Object value = getOrDefault(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        return getOrDefault(path) instanceof Number number ? number.intValue() : 0;
    }

    public boolean getBoolean(String path) {
        return getOrDefault(path) instanceof Boolean bool && bool;
    }

    /** A new list that the caller may change; empty for a missing path. */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        // Every element is turned into a string here, nested maps and lists included; Bukkit's
        // getStringList keeps only strings and primitive wrapper values and skips any other
        // element.
        if (getOrDefault(path) instanceof List<?> values) {
            for (Object value : values) {
                list.add(String.valueOf(value));
            }
        }
        return list;
    }

    public void save(File file) throws IOException {
        if (options.copyDefaults) {
            copyMissing(defaults, values);
        }
        File folder = file.getAbsoluteFile().getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        Files.writeString(file.toPath(), saveToString());
    }

    @SuppressWarnings("unchecked")
    private static void copyMissing(Map<String, Object> from, Map<String, Object> to) {
        from.forEach((key, value) -> {
            Object present = to.get(key);
            if (value instanceof Map && (present == null || present instanceof Map)) {
                copyMissing((Map<String, Object>) value, (Map<String, Object>) to.computeIfAbsent(key, k -> new LinkedHashMap<>()));
            } else {
                to.putIfAbsent(key, value);
            }
        });
    }

    protected abstract String saveToString();
}
