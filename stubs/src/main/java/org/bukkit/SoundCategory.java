package org.bukkit;

/** Stand-in of the game's sound categories, not the real Bukkit API. */
public enum SoundCategory {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE
}
