/*
 * Admin command, guarded by uhoppers.admin.command.list, that shows another player's hoppers.
 * loadPlayerData fetches the target's data asynchronously from the plugin database. listHoppers
 * opens a PlayerListMenu for the viewer with the target's hopper positions keyed by number,
 * passing along the optional world.
 */
package me.selsarel.upgradeablehoppers.command;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.framework.blockutil.impl.BlockPosition;
import me.selsarel.upgradeablehoppers.core.command.impl.list.PlayerListCommand;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.menu.hopper.PlayerListMenu;

import org.bukkit.World;
import org.jetbrains.annotations.Nullable;

public class ListCommand extends PlayerListCommand {

    public ListCommand() {
        super("uhoppers.admin.command.list");
    }

    @Override
    protected CompletableFuture<? extends HopperPlayer> loadPlayerData(UUID uuid) {
        return UpgradeableHoppers.getInstance().getDatabase().getPlayerAsync(uuid);
    }

    @Override
    protected void listHoppers(HopperPlayer viewer, HopperPlayer player, Map<Integer, ? extends BlockPosition> hoppers, @Nullable World world) {
        new PlayerListMenu(viewer, player, world, hoppers).open();
    }
}
