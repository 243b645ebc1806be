package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Stand-in of the Bukkit plug-in base class, not the real API. JavaPluginLoader gives it its name,
 * its data folder plugins/&lt;name&gt;/ and the commands that its plugin.yml declares.
 */
public abstract class JavaPlugin {

    private File dataFolder;
    private Map<String, PluginCommand> commands;
    private Logger logger;
    private FileConfiguration config;

    void init(String name, File dataFolder, Map<String, PluginCommand> commands, PrintStream out) {
        this.dataFolder = dataFolder;
        this.commands = commands;
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
                out.flush();
            }

            @Override
            public void close() {
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** The command of that name from plugin.yml, or null when plugin.yml declares none. */
    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public File getDataFolder() {
        return dataFolder;
    }

    /** A file from the plug-in's own jar or classes, or null. */
    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    public Logger getLogger() {
        return logger;
    }

    /** The configuration, loaded from config.yml the first time. */
    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        try {
            config = FileConfiguration.load(configFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveConfig() {
        try {
            dataFolder.mkdirs();
            getConfig().save(configFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Copies the jar's config.yml into the data folder, only when the folder has none. */
    public void saveDefaultConfig() {
        if (configFile().exists()) return;
        try (InputStream resource = getResource("config.yml")) {
            if (resource == null) return;
            dataFolder.mkdirs();
            Files.copy(resource, configFile().toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private File configFile() {
        return new File(dataFolder, "config.yml");
    }
}
