// Stand-in for the Bukkit API (org.bukkit.command.TabCompleter): completes the arguments of a plug-in command.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
