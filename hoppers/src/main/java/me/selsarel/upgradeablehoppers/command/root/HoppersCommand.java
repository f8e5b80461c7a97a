/*
 * Defines the hoppers command group and the subcommands it offers. The no-argument constructor
 * builds the root group from the plugin instance. createSubCommand uses the second constructor to
 * build a nested group that receives the parent's subcommand map and settings, and passes the
 * given name as both of the two name arguments.
 */
package me.selsarel.upgradeablehoppers.command.root;

import java.util.Map;

import me.selsarel.upgradeablehoppers.command.AbortCommand;
import me.selsarel.upgradeablehoppers.command.AdminCommand;
import me.selsarel.upgradeablehoppers.command.ConfirmTeleportCommand;
import me.selsarel.upgradeablehoppers.command.GetCommand;
import me.selsarel.upgradeablehoppers.command.HelpCommand;
import me.selsarel.upgradeablehoppers.command.InfoCommand;
import me.selsarel.upgradeablehoppers.command.ListCommand;
import me.selsarel.upgradeablehoppers.core.command.CommandGroup;
import me.selsarel.upgradeablehoppers.core.command.builtin.DebugCommand;
import me.selsarel.upgradeablehoppers.core.command.common.CommandConfig;
import me.selsarel.upgradeablehoppers.core.command.sub.SubCommand;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;

public class HoppersCommand extends CommandGroup {

    public HoppersCommand() {
        super(UpgradeableHoppers.instance, "UpgradeableHoppers", "hoppers",  "uhoppers", null);
    }

    public HoppersCommand(String name, Map<String, SubCommand> commands, CommandConfig settings) {
        super(PluginCore.getInstance().getPlugin(), name, name, "uhoppers", null, commands, settings);
    }

    @Override
    public CommandGroup createSubCommand(String name) {
        // Handing over getSubCommands() and getSettings() means the nested group gets the same
        // subcommand map object and settings object as this one.
        return new HoppersCommand(name, getSubCommands(), getSettings());
    }

    @Override
    public void registerSubCommands() {
        // Every group built from this class offers these subcommands.
        addSubCommands(new GetCommand(), new AbortCommand(), new ListCommand(), new InfoCommand(), new HelpCommand(), new AdminCommand(), new DebugCommand(), new ConfirmTeleportCommand());
    }

}
