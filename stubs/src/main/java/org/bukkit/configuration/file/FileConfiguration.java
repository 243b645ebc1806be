/*
 * Keeps config.yml as nested maps read by SnakeYAML. load starts empty when the file is absent.
 * The getters walk dotted paths and fall back on the default given to them. save merges addDefault
 * values the file lacks when copyDefaults is set, then dumps block-style YAML under the # header.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in of the Bukkit configuration, not the real API: config.yml read and written as YAML
 * through SnakeYAML, in UTF-8. A dotted path such as "messages.now_playing" is a nested section.
 */
public class FileConfiguration {

    private final Map<String, Object> values;
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final Options options = new Options();

    private FileConfiguration(Map<String, Object> values) {
        this.values = values;
    }

    /** The file's values, or none when it does not exist yet. */
    public static FileConfiguration load(File file) throws IOException {
        Map<String, Object> values = null;
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                values = new Yaml().load(reader);
            }
        }
        return new FileConfiguration(values == null ? new LinkedHashMap<>() : values);
    }

    /** Writes the header as # lines, then the values; with copyDefaults, the defaults they lack too. */
    public void save(File file) throws IOException {
        if (options.copyDefaults) copyMissing(defaults, values);
        StringBuilder text = new StringBuilder();
        if (options.header != null) {
            for (String line : options.header.split("\n")) text.append("# ").append(line).append('\n');
            text.append('\n');
        }
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        text.append(new Yaml(dumperOptions).dump(values));
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    @SuppressWarnings("unchecked")
    public void addDefault(String path, Object value) {
        Map<String, Object> section = defaults;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            section = (Map<String, Object>) section.computeIfAbsent(keys[i], k -> new LinkedHashMap<String, Object>());
        }
        section.put(keys[keys.length - 1], value);
    }

    public Options options() {
        return options;
    }

    private Object get(String path) {
        Object value = values;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> section)) return null;
            value = section.get(key);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static void copyMissing(Map<String, Object> from, Map<String, Object> into) {
        for (Map.Entry<String, Object> entry : from.entrySet()) {
            Object present = into.get(entry.getKey());
            if (present == null) {
                into.put(entry.getKey(), entry.getValue());
            } else if (present instanceof Map && entry.getValue() instanceof Map) {
                copyMissing((Map<String, Object>) entry.getValue(), (Map<String, Object>) present);
            }
        }
    }

    /** The header written on top of the file, and whether saving adds the missing defaults. */
    public static class Options {

        private String header;
        private boolean copyDefaults;

        public Options header(String header) {
            this.header = header;
            return this;
        }

        public Options copyDefaults(boolean copyDefaults) {
            this.copyDefaults = copyDefaults;
            return this;
        }
    }
}
