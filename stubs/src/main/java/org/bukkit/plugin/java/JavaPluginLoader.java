package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in of the game server's plug-in loader, not the real API: reads plugin.yml from a class
 * loader (a plug-in jar's, or one that holds the plug-in's classes), creates the main class, gives it
 * its data folder and commands, and enables it.
 */
public final class JavaPluginLoader {

    private JavaPluginLoader() {
    }

    public static JavaPlugin enable(ClassLoader loader, File pluginsFolder, PrintStream out) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("no plugin.yml");
            description = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        String name = description.get("name").toString();
        Map<String, PluginCommand> commands = new LinkedHashMap<>();
        if (description.get("commands") instanceof Map<?, ?> declared) {
            for (Object command : declared.keySet()) {
                commands.put(command.toString().toLowerCase(), new PluginCommand());
            }
        }
        JavaPlugin plugin = Class.forName(description.get("main").toString(), true, loader)
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(pluginsFolder, name), commands, out);
        plugin.onEnable();
        return plugin;
    }
}
