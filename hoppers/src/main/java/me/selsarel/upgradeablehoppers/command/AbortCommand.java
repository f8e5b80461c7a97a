/*
 * Handles the "abort" subcommand: clears the sender's current hopper and pending action and sends
 * "action.disabled". If an action was pending, it then reopens the menu for the hopper that was
 * selected.
 */
package me.selsarel.upgradeablehoppers.command;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.enums.Action;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.core.command.sub.SubCommand;
import me.selsarel.upgradeablehoppers.hopper.HopperMenu;
import me.selsarel.upgradeablehoppers.player.PlayerHoppers;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class AbortCommand extends SubCommand {

    public AbortCommand() {
        super("abort", false);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull String[] args) {
        // Casts the sender to Player, so this command expects a player sender.
        PlayerHoppers player = UpgradeableHoppers.getInstance().getDatabase().getPlayerOrDefault(((Player) sender).getUniqueId());

        // The action and hopper are read first because setCurrentHopper below clears them.
        Action lastAction = player.getPendingAction();
        HopperImpl hopper = player.getCurrentHopper();

        player.setCurrentHopper(null, Action.NONE);
        player.sendMessage("action.disabled");

        // When no action was pending, only the message is sent.
        if (lastAction != Action.NONE) {
            new HopperMenu(player, player, hopper).open();
        }

        return true;
    }

}
