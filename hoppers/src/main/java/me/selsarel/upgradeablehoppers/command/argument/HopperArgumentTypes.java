/*
 * Holds the command argument type for hopper types: it parses input through the hoppers config and
 * completes from that config's list of type names.
 */
package me.selsarel.upgradeablehoppers.command.argument;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.framework.exceptions.command.InvalidInputException;
import me.selsarel.upgradeablehoppers.config.hopper.HopperType;
import me.selsarel.upgradeablehoppers.core.command.sub.SubCommand;
import me.selsarel.upgradeablehoppers.core.command.sub.argument.ArgumentType;
import me.selsarel.upgradeablehoppers.core.command.sub.argument.ArgumentTypes;

/**
 * The argument types of the plugin's commands.
 */
public final class HopperArgumentTypes {

    /**
     * Parser: asks the current config for the type, so types added by a reload are found without
     * re-creating this constant.
     */
    public static final ArgumentType<HopperType> HOPPER_TYPE = ArgumentTypes.of("hopper_type", (sender, input) -> {
        HopperType type = UpgradeableHoppers.getInstance().getHoppersConfig().findHopperType(input);
        // An unknown name throws, and the message repeats the input for the sender.
        if (type == null) throw new InvalidInputException("Unknown hopper type: " + input);
        return type;
    }, (sender, input) -> SubCommand.filterMatches(input, UpgradeableHoppers.getInstance().getHoppersConfig().hopperTypeNames.toArray(new String[0])));

    private HopperArgumentTypes() {
    }
}
