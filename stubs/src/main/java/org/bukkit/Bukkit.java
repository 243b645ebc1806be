package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import standin.Server;

/** Stand-in of the Bukkit entry point, not the real API: it answers from the running stand-in server. */
public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static void setServer(Server running) {
        server = running;
    }

    public static CommandSender getConsoleSender() {
        return server.getConsoleSender();
    }

    public static String getBukkitVersion() {
        return server.getBukkitVersion();
    }

    /** The online player of that name, in any case, or null. */
    public static Player getPlayerExact(String name) {
        return server.getPlayerExact(name);
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }
}
