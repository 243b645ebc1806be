package org.bukkit.command;

/** Stand-in of the Bukkit API, not the real thing: a command, handed to its executor and tab completer. */
public abstract class Command {
}
