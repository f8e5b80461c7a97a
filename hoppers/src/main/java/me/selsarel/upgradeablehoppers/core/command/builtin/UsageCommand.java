/*
 * Answers the usage sub-command by walking the group's command tree depth-first and sending the
 * usage line of each command the sender has permission for.
 */
package me.selsarel.upgradeablehoppers.core.command.builtin;

import java.util.Collection;

import me.selsarel.upgradeablehoppers.core.command.CommandGroup;
import me.selsarel.upgradeablehoppers.core.command.sub.SubCommand;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/**
 * Shows the syntax of every command of the tree the sender may use.
 */
public class UsageCommand extends SubCommand {

    public UsageCommand() {
        super("usage", true);
    }

    @Override
    public boolean execute(@NotNull CommandSender sender, String[] args) {
        CommandGroup group = getGroup();
        if (group != null) {
            send(sender, group.getSubCommands().values());
        }
        return true;
    }

    private void send(CommandSender sender, Collection<SubCommand> commands) {
        for (SubCommand command : commands) {
            // A denied command is skipped together with everything nested under it, because the
            // recursive call below is never reached for it.
            if (!command.hasPermission(sender)) continue;
            sender.sendMessage(ChatColor.GRAY + command.getUsage(sender));
            // getAllSubCommands is unfiltered; the permission test at the top of the loop does the
            // filtering at each level.
            send(sender, command.getAllSubCommands());
        }
    }
}
