package org.bukkit.entity;

import org.bukkit.SoundCategory;
import org.bukkit.command.CommandSender;

/** Stand-in of the Bukkit API, not the real thing: an online player. */
public interface Player extends Entity, CommandSender {

    void playSound(Entity entity, String sound, SoundCategory category, float volume, float pitch);

    void stopAllSounds();
}
