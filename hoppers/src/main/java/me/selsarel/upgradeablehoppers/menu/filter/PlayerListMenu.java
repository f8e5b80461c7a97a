/*
 * Lists a player's hopper positions from an id-to-position map as teleport entries, each showing
 * the configured teleport cost. A normal click opens the hopper's main menu if the hopper is
 * loaded and valid. A drop click deletes the hopper: directly in the database when its chunk data
 * has no live hopper, or by breaking it in the world otherwise. All other click checks fall back
 * to TeleportMenu.
 */
package me.selsarel.upgradeablehoppers.menu.filter;

import java.util.Collections;
import java.util.Map;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.events.hopper.HopperBreakEvent;
import me.selsarel.upgradeablehoppers.api.framework.blockutil.impl.BlockPosition;
import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.core.economy.EconomyFormat;
import me.selsarel.upgradeablehoppers.framework.gui.item.button.util.MenuMessages;
import me.selsarel.upgradeablehoppers.menu.teleport.TeleportMenu;
import me.selsarel.upgradeablehoppers.menu.teleport.ClickOutcome;
import me.selsarel.upgradeablehoppers.framework.user.HopperUser;
import me.selsarel.upgradeablehoppers.menu.hopper.HopperMainMenu;
import me.selsarel.upgradeablehoppers.storage.HopperDatabase;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.chunk.WorldData;
import me.selsarel.upgradeablehoppers.player.PlayerHoppers;

import org.bukkit.World;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.jetbrains.annotations.Nullable;

public class PlayerListMenu extends TeleportMenu {

    public PlayerListMenu(HopperUser user, HopperUser parent, @Nullable World world, Map<Integer, ? extends BlockPosition> map) {
        super("player_list", user, parent, world, map, new String[]{"{cost}"});
        build();
    }

    @Override
    protected void onPositionsChanged() {

    }

    @Override
    protected void buildContent() {

    }

    @Override
    protected double getCost() {
        // The cost is read from "hopper.teleportation.cost" on every call, so config changes show
        // up without rebuilding the menu.
        return PluginConfig.getInstance().getDouble("hopper.teleportation.cost");
    }

    @Override
    @Nullable
    protected String[] getPlaceholders(BlockPosition position) {
        // Every position gets the same placeholder value, because the position argument is not
        // used.
        return new String[]{EconomyFormat.format(getCost())};
    }

    @Override
    protected void onPositionClick(Integer id, BlockPosition position, InventoryClickEvent event) {
        final HopperImpl hopper = UpgradeableHoppers.getInstance().getDatabase().getHopper(
                position.getWorld(),
                position.getX(), position.getY(), position.getZ());

        // The main menu opens only for a hopper that the database returns, that is valid, and
        // whose chunk is loaded; anything else gets "failure_unloaded".
        if (hopper != null && hopper.isValid() && hopper.isChunkLoaded()) {
            // The opened menu receives this menu's parent, not this menu.
            new HopperMainMenu(user, parent, hopper).open();
        } else {
            MenuMessages.send(this, "failure_unloaded", event);
        }
    }

    @Override
    protected ClickOutcome checkClick(Integer id, BlockPosition pos, ClickType clickType) {
        // A drop click deletes the hopper instead of going through the teleport handling.
        if (clickType == ClickType.DROP) {
            HopperDatabase database = UpgradeableHoppers.getInstance().getDatabase();
            WorldData worldData = database.getWorldData(pos.world);

            // Without world data nothing is deleted, but the click still returns the same outcome
            // as a deletion.
            if (worldData != null) {
                //World data exists, delete the hopper

                final HopperImpl hopper = worldData.getHopper(pos.x, pos.y, pos.z);
                // With no live hopper at the position, it is deleted by id in the database and
                // removed from the player's own list.
                if (hopper == null) {
                    //Just delete as its unloaded
                    database.deleteHoppers(worldData, Collections.singletonList(id), parent.getUniqueId());
                    ((PlayerHoppers) user).removeHopper(id);
                } else {
                    // A loaded hopper is broken for the player with reason PLAYER; the outcome's
                    // second flag is false only when breakHopper returns false.
                    return !hopper.breakHopper(
                            user.getPlayer(),
                            null,
                            HopperBreakEvent.Reason.PLAYER) ? new ClickOutcome(true, false) : new ClickOutcome(true, true);
                }
            }

            // Reached after an unloaded deletion or when world data is missing.
            return new ClickOutcome(true, true);
        } else {
            // Non-drop clicks use TeleportMenu's normal check.
            return super.checkClick(id, pos, clickType);
        }
    }
}
