package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

/**
 * Stand-in of the game server, not the real thing. Started in a folder, it enables every
 * plugins/*.jar there, then runs console lines:
 * <pre>
 * music ...            a plug-in's command (a leading / allowed), run as the console
 * join NAME            a player of that name comes online
 * op NAME              that player gets every permission
 * as NAME command ...  runs the command with that player as the sender
 * tab partial command  prints what the command's tab completer offers
 * stop                 disables the plug-ins and ends, as the end of input does
 * </pre>
 * The Bukkit version is the setting bukkit.version (-Dbukkit.version=1.20.4-R0.1-SNAPSHOT).
 */
public class Server {

    private final File folder;
    private final PrintStream out;
    private final String bukkitVersion;
    private final ConsoleSender console;
    private final Map<String, OnlinePlayer> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    public Server(File folder, PrintStream out, String bukkitVersion) {
        this.folder = folder;
        this.out = out;
        this.bukkitVersion = bukkitVersion;
        this.console = new ConsoleSender(out);
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Server server = new Server(new File("."), out, System.getProperty("bukkit.version", "1.21.4-R0.1-SNAPSHOT"));
        server.loadPlugins();
        out.println("[Server] Stand-in server for Bukkit " + server.bukkitVersion + " with " + server.plugins.size()
                + " plug-in(s). Type a command, join NAME, op NAME, as NAME command, tab partial command, or stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.runLine(line)) {
            // each line has run
        }
        server.shutdown();
    }

    /** Enables every plugins/*.jar in the server's folder, in name order. */
    public void loadPlugins() {
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) return;
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                enable(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
            } catch (Exception e) {
                out.println("[Server] Could not load " + jar.getName() + ": " + e);
            }
        }
    }

    /** Enables the plug-in whose plugin.yml and classes the loader holds. */
    public void enable(ClassLoader loader) throws Exception {
        plugins.add(JavaPluginLoader.enable(loader, new File(folder, "plugins"), out));
    }

    /** Runs one console line, and answers false when it asks the server to stop. */
    public boolean runLine(String line) {
        String[] words = line.stripLeading().split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        if (rest.isBlank() && Set.of("join", "op", "as", "tab").contains(words[0])) {
            out.println("[Server] Usage: join NAME, op NAME, as NAME command, tab partial command");
            return true;
        }
        switch (words[0]) {
            case "" -> { }
            case "stop" -> {
                return false;
            }
            case "join" -> {
                if (players.putIfAbsent(rest.toLowerCase(), new OnlinePlayer(rest, this, out)) == null) {
                    out.println("[Server] " + rest + " joined the game.");
                } else {
                    out.println("[Server] " + rest + " is already online.");
                }
            }
            case "op" -> {
                ops.add(rest.toLowerCase());
                out.println("[Server] Made " + rest + " a server operator.");
            }
            case "as" -> {
                String[] playerAndCommand = rest.split(" ", 2);
                Player player = getPlayerExact(playerAndCommand[0]);
                if (player == null || playerAndCommand.length < 2) {
                    out.println("[Server] Usage: as NAME command, for a player who is online");
                } else {
                    dispatch(player, playerAndCommand[1]);
                }
            }
            case "tab" -> {
                String[] parts = stripSlash(rest).split(" ", -1);
                PluginCommand command = findCommand(console, parts[0]);
                if (command != null) {
                    List<String> offered = command.tabComplete(console, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
                    out.println("[Server] Completions: " + (offered.isEmpty() ? "(none)" : String.join(", ", offered)));
                }
            }
            default -> dispatch(console, line);
        }
        return true;
    }

    /** Runs a command line as the sender; the arguments are split on spaces, as the game splits them. */
    public void dispatch(CommandSender sender, String commandLine) {
        String[] parts = stripSlash(commandLine.strip()).split(" ");
        PluginCommand command = findCommand(sender, parts[0]);
        if (command == null) return;
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            out.println("[Server] Error running '" + commandLine + "':");
            e.printStackTrace(out);
        }
    }

    public void shutdown() {
        for (JavaPlugin plugin : plugins) plugin.onDisable();
        plugins.clear();
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public String getBukkitVersion() {
        return bukkitVersion;
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    boolean isOp(String name) {
        return ops.contains(name.toLowerCase());
    }

    private PluginCommand findCommand(CommandSender sender, String label) {
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(label);
            if (command != null) return command;
        }
        sender.sendMessage("Unknown command: " + label);
        return null;
    }

    private static String stripSlash(String commandLine) {
        return commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
    }
}
