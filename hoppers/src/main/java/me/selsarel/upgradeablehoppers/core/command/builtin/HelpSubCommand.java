/*
 * Answers the help sub-command by handing it to sendHelp of the nearest owner: the parent command
 * when it is nested, otherwise the group it is registered in.
 */
package me.selsarel.upgradeablehoppers.core.command.builtin;

import me.selsarel.upgradeablehoppers.core.command.CommandGroup;
import me.selsarel.upgradeablehoppers.core.command.sub.SubCommand;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/**
 * Lists the sub-commands next to this one that the sender may use.
 */
public class HelpSubCommand extends SubCommand {

    public HelpSubCommand() {
        super("help", true);
    }

    @Override
    public boolean execute(@NotNull CommandSender sender, String[] args) {
        SubCommand parent = getParentCommand();
        CommandGroup group = getGroup();

        // With neither a parent nor a group nothing is sent, yet the result stays true, so
        // dispatch prints no usage line.
        if (parent != null) {
            parent.sendHelp(sender);
        } else if (group != null) {
            group.sendHelp(sender);
        }

        return true;
    }
}
