package org.bukkit.entity;

/** Stand-in of the Bukkit API, not the real thing: something in the world that a sound can play at. */
public interface Entity {

    String getName();
}
