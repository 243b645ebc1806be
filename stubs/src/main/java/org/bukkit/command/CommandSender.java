package org.bukkit.command;

/** Stand-in of whoever runs a command, not the real Bukkit API. */
public interface CommandSender {

    void sendMessage(String message);

    default void sendMessage(String[] messages) {
        for (String message : messages) sendMessage(message);
    }

    boolean hasPermission(String permission);

    String getName();
}
