package standin;

import java.io.PrintStream;

import org.bukkit.SoundCategory;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Stand-in of a player on the game server, not the real thing: prints each message, sound and stop
 * that reaches it, on a line that names it. It has every permission when op, none otherwise.
 */
class OnlinePlayer implements Player {

    private final String name;
    private final Server server;
    private final PrintStream out;

    OnlinePlayer(String name, Server server, PrintStream out) {
        this.name = name;
        this.server = server;
        this.out = out;
    }

    @Override
    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.isOp(name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void playSound(Entity entity, String sound, SoundCategory category, float volume, float pitch) {
        out.println("[" + name + "] hears " + sound + " at " + entity.getName()
                + " (category " + category + ", volume " + volume + ", pitch " + pitch + ")");
    }

    @Override
    public void stopAllSounds() {
        out.println("[" + name + "] all sounds stopped");
    }
}
