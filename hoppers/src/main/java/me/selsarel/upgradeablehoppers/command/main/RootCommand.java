/*
 * Defines the plugin's root command and registers five subcommands under it: get, help, list,
 * admin and debug. The no-argument constructor builds the main root. createSubCommand builds
 * another root with the given name that shares this root's subcommand map and options.
 */
package me.selsarel.upgradeablehoppers.command.main;

import java.util.Map;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.command.AdminCommand;
import me.selsarel.upgradeablehoppers.command.GetCommand;
import me.selsarel.upgradeablehoppers.command.HelpCommand;
import me.selsarel.upgradeablehoppers.command.ListCommand;
import me.selsarel.upgradeablehoppers.core.command.AbstractRootCommand;
import me.selsarel.upgradeablehoppers.core.command.builtin.CommandOptions;
import me.selsarel.upgradeablehoppers.core.command.builtin.DebugCommand;
import me.selsarel.upgradeablehoppers.core.command.sub.SubCommand;
import me.selsarel.upgradeablehoppers.lwJV.PluginCore;

public class RootCommand extends AbstractRootCommand {

    public RootCommand() {
        super(UpgradeableHoppers.instance, "UpgradeableHoppers", "hoppers", "uhoppers", null);
    }

    public RootCommand(String name, Map<String, SubCommand> subCommands, CommandOptions options) {
        // The given name fills both name slots, and the plugin is taken from the lwJV PluginCore.
        super(PluginCore.getInstance().getPlugin(), name, name, "uhoppers", null, subCommands, options);
    }

    @Override
    public AbstractRootCommand createSubCommand(String name) {
        // Passing the same map and options makes the new root dispatch to the same subcommand
        // objects.
        return new RootCommand(name, getSubCommandMap(), getOptions());
    }

    @Override
    public void loadSubCommands() {
        addSubCommands(new GetCommand(), new HelpCommand(), new ListCommand(), new AdminCommand(), new DebugCommand());
    }
}
