package org.bukkit.command;

import java.util.Collections;
import java.util.List;

/** Stand-in of the Bukkit API, not the real thing: a command that a plug-in declares in plugin.yml. */
public class PluginCommand extends Command {

    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    public void execute(CommandSender sender, String label, String[] args) {
        executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return tabCompleter == null ? Collections.emptyList() : tabCompleter.onTabComplete(sender, this, alias, args);
    }
}
