/*
 * Guards item moves into and out of cached hoppers. For a move into one, a pending chunk cancels
 * the move. A chest, barrel, shulker or minecart source goes to the version handler first, and may
 * fall back to the hopper pulling items itself. Other sources are checked with canTransfer and are
 * either voided or cancelled. For a move out of a hopper, a pending chunk cancels, and a linked
 * hopper may not push into those container types. Clicks in container inventories refresh any
 * hopper link at that block.
 */
package me.selsarel.upgradeablehoppers.listeners.inventory;

import java.util.HashSet;
import java.util.Set;

import me.selsarel.upgradeablehoppers.framework.util.ContainerTypes;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.hopper.type.HopperItem;
import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.cache.HopperChunk;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.cache.WorldHopperCache;
import me.selsarel.upgradeablehoppers.hopper.geometry.IntPair;
import me.selsarel.upgradeablehoppers.listener.BaseListener;
import me.selsarel.upgradeablehoppers.link.hopper.HopperLink;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Minecart;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class HopperInventoryListener extends BaseListener implements Listener {
    private final HopperItem version;
    private final Set<InventoryType> containerTypes = new HashSet<>();
    private final boolean pullAmountEnabled;

    public HopperInventoryListener() {
        this.version = UpgradeableHoppers.getInstance().getVersion();

        // Types are resolved by name, so a name missing from the running server's InventoryType is
        // skipped instead of failing construction.
        String[] entries = new String[]{"CHEST", "BARREL", "SHULKER_BOX"};

        for (String entry : entries) {
            InventoryType type;

            try {
                type = InventoryType.valueOf(entry);
            } catch (IllegalArgumentException exception) {
                continue;
            }

            containerTypes.add(type);
        }

        // The flag is read once here, so a later config change does not reach an existing
        // listener.
        pullAmountEnabled = PluginConfig.getInstance().getBoolean("optimization.item-pull-amount");
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onInventoryMove(InventoryMoveItemEvent event) {
        Inventory destination = event.getDestination();

        // This branch handles a hopper destination. It falls through to the source check when
        // there is no world data, the chunk is neither cached nor pending, or no cached hopper is
        // at that spot.
        if (destination.getType() == InventoryType.HOPPER) {
            Location location = destination.getLocation();

            if (location != null) {
                WorldHopperCache worldData = dataManager.getWorldData(location.getWorld());

                if (worldData != null) {
                    int chunkX = location.getBlockX() >> 4;
                    int chunkZ = location.getBlockZ() >> 4;
                    HopperChunk chunkHoppers = worldData.getChunkHoppers(chunkX, chunkZ);

                    if (chunkHoppers == null) {
                        if (worldData.isPending(new IntPair(chunkX, chunkZ))) {
                            event.setCancelled(true);
                            return;
                        }
                    } else {
                        HopperImpl hopper = chunkHoppers.getHopperAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());

                        if (hopper != null) {
                            Inventory source = event.getSource();
                            boolean containerMinecart = source.getHolder() instanceof Minecart;

                            // pulling from containers and minecarts goes through the version handler first
                            if (containerTypes.contains(source.getType()) || containerMinecart) {
                                // If the version handler accepts the item, the vanilla move
                                // proceeds unchanged.
                                if (version.canPullItem(hopper, event.getItem())) {
                                    return;
                                }

                                // When pull amount is enabled, the hopper pulls from the source
                                // itself and the vanilla move is cancelled. When it is disabled,
                                // the vanilla move proceeds.
                                if (pullAmountEnabled) {
                                    hopper.pullItems(event.getSource());
                                    event.setCancelled(true);
                                }

                                return;
                            }

                            // For other sources, an item that does not fit is either voided
                            // (void overflow) or the move is cancelled.
                            if (!hopper.canTransfer(event.getItem())) {
                                if (hopper.isVoidOverflow()) {
                                    event.setItem(new ItemStack(Material.AIR));
                                } else {
                                    event.setCancelled(true);
                                }
                            }

                            return;
                        }
                    }
                }
            }
        }

        // This branch handles a hopper source. A cached hopper destination never reaches it,
        // because that branch returns.
        Inventory source = event.getSource();
        Location location = source.getLocation();

        if (location != null) {
            WorldHopperCache worldData = dataManager.getWorldData(location.getWorld());

            if (worldData != null) {
                if (source.getType() == InventoryType.HOPPER) {
                    int chunkX = location.getBlockX() >> 4;
                    int chunkZ = location.getBlockZ() >> 4;
                    HopperChunk chunkHoppers = worldData.getChunkHoppers(chunkX, chunkZ);

                    if (chunkHoppers == null) {
                        if (worldData.isPending(new IntPair(chunkX, chunkZ))) {
                            event.setCancelled(true);
                        }
                    } else {
                        HopperImpl hopper = chunkHoppers.getHopperAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());

                        if (hopper != null) {
                            // A hopper with links may not push into chest, barrel or shulker
                            // inventories. Other destinations proceed.
                            if (hopper.hasLinks() && containerTypes.contains(destination.getType())) {
                                event.setCancelled(true);
                            }

                            return;
                        }
                    }
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        // MONITOR priority sees the click after other listeners. A click with no current item
        // leaves links untouched.
        if (event.getCurrentItem() == null) return;

        Inventory inventory = event.getClickedInventory();
        if (inventory == null || inventory.getHolder() == null) return;

        // Only inventory types listed in ContainerTypes.types are checked. The block at the
        // inventory's location is looked up for a hopper link, which is then refreshed.
        if (ContainerTypes.types.contains(inventory.getType())) {
            Location location = inventory.getLocation();
            if (location == null) return;

            HopperLink link = dataManager.getHopperLink(location.getBlock());
            if (link == null) return;

            link.refresh();
        }
    }
}
