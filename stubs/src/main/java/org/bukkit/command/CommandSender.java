package org.bukkit.command;

/** Stand-in of whoever runs a command, not the real Bukkit API. */
public interface CommandSender {

    void sendMessage(String message);

    void sendMessage(String[] messages);

    boolean hasPermission(String permission);

    String getName();
}
