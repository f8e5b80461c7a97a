package me.selsarel.upgradeablehoppers.command;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.core.command.sub.SubCommand;
import me.selsarel.upgradeablehoppers.hopper2.HopperManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for the plugin's subcommands, giving access to the hopper manager.
 */
public abstract class HoppersCommand extends SubCommand {

    /**
     * Read once when each command is constructed, so the database must be set before any
     * subcommand is created.
     */
    protected final HopperManager hopperManager = UpgradeableHoppers.getInstance().getDatabase();

    public HoppersCommand(@NotNull String name, boolean player) {
        super(name, player);
    }

    public HoppersCommand(@NotNull String name, @Nullable String description, boolean player) {
        super(name, description, player);
    }
}
