/*
 * Prints the plug-in's name and version in green, then leaves the rest of the help to the built-in
 * help sub-command.
 */
package me.selsarel.upgradeablehoppers.command;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.core.command.builtin.HelpSubCommand;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/**
 * The plugin's help: its name and version, then the commands.
 */
public class HelpCommand extends HelpSubCommand {

    @Override
    public boolean execute(@NotNull CommandSender sender, String[] args) {
        UpgradeableHoppers plugin = UpgradeableHoppers.getInstance();
        sender.sendMessage(ChatColor.GREEN + plugin.getName() + " " + plugin.getDescription().getVersion());
        // Runs after the header line, so the version always comes first.
        return super.execute(sender, args);
    }
}
