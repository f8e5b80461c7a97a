package me.selsarel.upgradeablehoppers.menu.hopper;

import java.util.Collections;
import java.util.Map;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.events.hopper.HopperBreakEvent;
import me.selsarel.upgradeablehoppers.api.framework.blockutil.impl.BlockPosition;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.cache.HopperPosition;
import me.selsarel.upgradeablehoppers.cache.WorldHopperCache;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.economy.EconomyFormat;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.menu.teleport.TeleportMenu;
import me.selsarel.upgradeablehoppers.menu.teleport.TeleportHelper.ClickOutcome;
import me.selsarel.upgradeablehoppers.core.menu.element.button.factory.Messages;
import me.selsarel.upgradeablehoppers.hopper.HopperMenu;
import me.selsarel.upgradeablehoppers.player.PlayerHoppers;
import me.selsarel.upgradeablehoppers.hopper.impl.storage.StorageType;
import me.selsarel.upgradeablehoppers.hopper2.HopperManager;
import me.selsarel.upgradeablehoppers.config.PluginConfig;

import org.bukkit.World;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.jetbrains.annotations.Nullable;

/**
 * Block list of hoppers. Drop breaks the hopper or clears a stale entry, and other clicks open the
 * hopper's menu.
 */
public class PlayerListMenu extends TeleportMenu {

    public PlayerListMenu(HopperPlayer player, HopperPlayer session, @Nullable World world, Map<Integer, ? extends BlockPosition> map) {
        super("player_list", player, session, world, map, new String[]{"{cost}", "{name}"});
        build();
    }

    @Override
    protected double getCost() {
        // Read from the config on every call, so a changed cost shows up the next time it is used.
        return PluginConfig.getInstance().getDouble("hopper.teleportation.cost");
    }

    @Override
    @Nullable
    protected String[] getPlaceholders(BlockPosition position) {
        // The cast needs every position in the map to be a HopperPosition.
        return new String[]{EconomyFormat.format(getCost()), ((HopperPosition) position).getDisplayName()};
    }

    @Override
    protected void onPositionClick(Integer hopperId, BlockPosition position, InventoryClickEvent event) {
        // checkClick opens the hopper's menu once its lookup completes.
    }

    @Override
    protected ClickOutcome checkClick(Integer hopperId, BlockPosition position, ClickType type) {
        if (type == ClickType.DROP) {
            HopperManager database = UpgradeableHoppers.getInstance().getDatabase();
            WorldHopperCache worldCache = database.getWorldHoppers(position.world);

            // With no cache for the world nothing is removed, yet ClickOutcome(true, true) is still
            // returned.
            if (worldCache != null) {
                HopperImpl hopper = worldCache.findHopper(position.x, position.y, position.z);

                if (hopper == null) {
                    // hopper no longer exists, drop the stale entry
                    database.removeHopperIds(worldCache, Collections.singletonList(hopperId), session.getUniqueId());
                    ((PlayerHoppers) session).releaseHopper(hopperId);
                } else {
                    // A refused break returns ClickOutcome(true, false) and leaves the entry in
                    // place.
                    if (!hopper.breakHopper(player.getPlayer(), null, HopperBreakEvent.Reason.PLAYER)) {
                        return new ClickOutcome(true, false);
                    }
                }
            }

            return new ClickOutcome(true, true);
        } else {
            // The menu opens when the lookup completes, and the super result is returned without
            // waiting for it. It opens on the main thread, and only for a hopper that is enabled
            // and has its chunk loaded; otherwise the player gets the failure message.
            UpgradeableHoppers.getInstance().getDatabase().getHopperAsync(position.world, hopperId).thenAccept(hopper -> PluginCore.getScheduler().runTask(() -> {
                if (hopper != null && hopper.isEnabled() && hopper.isChunkLoaded()) new HopperMenu(player, session, hopper).open();
                else Messages.send(this, "failure_unloaded", null);
            }));

            return super.checkClick(hopperId, position, type);
        }
    }

    // not used
    @Override
    protected void buildContent() {
    }

    @Override
    protected Enum<?> getMenuType() {
        return StorageType.HOPPER;
    }

    @Override
    protected void onInit() {
        // not used
    }
}
