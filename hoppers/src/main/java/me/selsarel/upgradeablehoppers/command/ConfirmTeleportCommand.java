/*
 * Finishes the player's stored teleportation by calling skipWait on it. The player record comes
 * from the hopper manager by UUID, and nothing is done while the player is busy or has no stored
 * teleportation.
 */
package me.selsarel.upgradeablehoppers.command;

import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.teleport.Teleportation;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Teleports anyway to the spot the player's last teleport found unsafe (teleportation.unsafe names
 * this command).
 */
public class ConfirmTeleportCommand extends HoppersCommand {

    public ConfirmTeleportCommand() {
        super("confirmtp", false);
    }

    @Override
    public boolean execute(@NotNull CommandSender sender, String[] args) {
        HopperPlayer hplayer = hopperManager.getPlayer(((Player) sender).getUniqueId());
        Teleportation teleportation = hplayer.getTeleportation();

        // A running attempt is busy; only one that stopped at an unsafe spot is kept while not busy.
        if (teleportation == null || hplayer.isBusy()) {
            return false;
        }

        // Only this call moves things along; the command itself builds no new teleport.
        teleportation.skipWait();
        return true;
    }
}
