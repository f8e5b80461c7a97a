package me.selsarel.upgradeablehoppers.command;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.framework.blockutil.impl.BlockPosition;
import me.selsarel.upgradeablehoppers.core.command.common.list.ListCommandBase;
import me.selsarel.upgradeablehoppers.core.user.HopperUser;
import me.selsarel.upgradeablehoppers.menu.filter.PlayerListMenu;

import org.bukkit.World;
import org.jetbrains.annotations.Nullable;

/**
 * Admin list of another player's hoppers, gated by the permission "uhoppers.admin.command.list".
 */
public class ListCommand extends ListCommandBase {

    public ListCommand() {
        super("uhoppers.admin.command.list");
    }

    @Override
    protected CompletableFuture<? extends HopperUser> loadPlayer(UUID uuid) {
        // The target is loaded asynchronously, so it can be listed even when not cached.
        return UpgradeableHoppers.getInstance().getDatabase().getPlayerHoppersAsync(uuid);
    }

    @Override
    protected void showList(HopperUser viewer, HopperUser target, Map<Integer, ? extends BlockPosition> list, @Nullable World world) {
        new PlayerListMenu(viewer, target, world, list).open();
    }

}
