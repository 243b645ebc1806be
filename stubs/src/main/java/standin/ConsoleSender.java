package standin;

import java.io.PrintStream;

import org.bukkit.command.CommandSender;

/** Stand-in of the game server's console, not the real thing: prints each message as it is, § codes too, and has every permission. */
class ConsoleSender implements CommandSender {

    private final PrintStream out;

    ConsoleSender(PrintStream out) {
        this.out = out;
    }

    @Override
    public void sendMessage(String message) {
        out.println(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
