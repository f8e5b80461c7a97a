/*
 * Handles items around upgradeable hoppers in three places: crafting, block-hopper pickups and
 * item-entity spawns. A crafted hopper item is rebuilt for its configured type, and vanilla hopper
 * crafting is blocked unless config or permission allows it. A pickup into a cached hopper is
 * cancelled while its chunk is pending, or when the hopper uses suction, filters the item out or
 * cannot take it. A spawned item is offered to direct-suction hoppers, first in its own chunk and
 * then in the square of chunks around it. The scan stops once one hopper absorbs the item
 * completely.
 */
package me.selsarel.upgradeablehoppers.listeners;

import me.selsarel.upgradeablehoppers.util.world.ChunkRadius;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.enums.HopperFlag;
import me.selsarel.upgradeablehoppers.cache.HopperChunk;
import me.selsarel.upgradeablehoppers.cache.SuctionHopper;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.cache.WorldHopperCache;
import me.selsarel.upgradeablehoppers.command.GetCommand;
import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.config.hopper.HopperSetting;
import me.selsarel.upgradeablehoppers.config.hopper.HopperType;
import me.selsarel.upgradeablehoppers.config.hopper.HopperTypeConfig;
import me.selsarel.upgradeablehoppers.hopper.geometry.IntPair;
import me.selsarel.upgradeablehoppers.task.ItemSuctionTask;
import me.selsarel.upgradeablehoppers.task.SuctionResult;
import me.selsarel.upgradeablehoppers.hopper.type.HopperItem;
import me.selsarel.upgradeablehoppers.listener.BaseListener;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.Nullable;

public class HopperItemListener extends BaseListener implements Listener {

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onCraftItem(CraftItemEvent event) {
        HumanEntity entity = event.getWhoClicked();
        if (!(entity instanceof Player)) return;

        ItemStack result = event.getInventory().getResult();
        if (result == null) return;

        ItemMeta meta = result.getItemMeta();
        if (meta == null) return;

        Player player = (Player) entity;

        if (HopperItem.isHopperItem(meta)) {
            HopperType type = UpgradeableHoppers.getInstance().getHoppersConfig().getHopperType(result);
            if (type == null) return;

            // The crafted result is replaced with a stack built from the resolved type and the
            // crafter's UUID. A result whose type cannot be resolved is left as crafted.
            event.setCurrentItem(GetCommand.createHopperItem(type, event.getWhoClicked().getUniqueId()));
        } else if (result.getType() == Material.HOPPER) {
            // A vanilla hopper craft goes ahead when the config flag is on or the player has the
            // bypass permission. Otherwise the craft is cancelled, the view is closed and a
            // message is sent.
            if (PluginConfig.getInstance().getBoolean("hopper.vanilla.crafting")) {
                return;
            }

            if (player.hasPermission("uhoppers.bypass.vanilla.craft")) {
                return;
            }

            event.setCancelled(true);
            event.getView().close();

            dataManager.getMessages(player).send("no-access.vanilla.craft");
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onInventoryPickupItem(InventoryPickupItemEvent event) {
        Inventory inventory = event.getInventory();
        if (inventory.getType() != InventoryType.HOPPER) return;

        Location location = inventory.getLocation();
        if (location == null) return;

        Block block = location.getBlock();
        if (block.getType() != Material.HOPPER) return;

        WorldHopperCache worldData = dataManager.getWorldData(location.getWorld());
        if (worldData == null) return;

        // The arithmetic shift floors the block coordinate to a chunk coordinate. For example,
        // block 17 gives chunk 1, and block -1 gives chunk -1 rather than 0.
        int chunkX = location.getBlockX() >> 4;
        int chunkZ = location.getBlockZ() >> 4;

        HopperChunk chunkHoppers = worldData.getChunkHoppers(chunkX, chunkZ);

        // With no cached hoppers, a chunk whose data is still pending blocks the pickup until it
        // loads. Otherwise the block is treated as a plain hopper.
        if (chunkHoppers == null) {
            if (worldData.isPending(new IntPair(chunkX, chunkZ))) {
                event.setCancelled(true);
            }

            return;
        }

        HopperImpl hopper = worldData.findHopper(location.getBlockX(), location.getBlockY(), location.getBlockZ());

        if (hopper != null) {
            // A hopper with suction enabled never picks items up this way. Items it does not
            // allow, or cannot transfer, are refused as well.
            if (hopper.hasFlag(HopperFlag.SUCTION_ENABLED)
                    || !hopper.isAllowedItem(event.getItem())
                    || !hopper.canTransfer(event.getItem().getItemStack())) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onItemSpawn(ItemSpawnEvent event) {
        HopperTypeConfig config = UpgradeableHoppers.getInstance().getHoppersConfig();

        if (!config.hasDirectSuction()) {
            return;
        }

        Item item = event.getEntity();
        Location location = item.getLocation();
        WorldHopperCache worldData = dataManager.getWorldData(location.getWorld());
        if (worldData == null) return;

        int blockX = location.getBlockX();
        int blockY = location.getBlockY();
        int blockZ = location.getBlockZ();
        // The radius is used as a chunk offset. For example, radius 2 around origin chunk (0,0)
        // scans x and z from -2 to 2, which is 25 chunks, and the origin is tried first.
        int maxHopperRadius = config.getMaxRadius();
        int chunkX = blockX >> 4;
        int chunkZ = blockZ >> 4;

        // One context is shared by every suckItems call for this spawn. The surface height is
        // therefore looked up at most once.
        SpawnContext context = new SpawnContext(null, item);

        suckItems(event, context, worldData, chunkX, chunkZ, chunkX, chunkZ, blockX, blockY, blockZ);
        if (event.isCancelled()) return;

        for (int x = chunkX - maxHopperRadius; x <= chunkX + maxHopperRadius; x++) {
            for (int z = chunkZ - maxHopperRadius; z <= chunkZ + maxHopperRadius; z++) {
                // The origin chunk was already tried before the loop.
                if (x == chunkX && z == chunkZ) {
                    continue;
                }

                suckItems(event, context, worldData, x, z, chunkX, chunkZ, blockX, blockY, blockZ);
                if (event.isCancelled()) return;
            }
        }
    }


    /**
     * Tries the hoppers of one chunk. The chunk must be cached, active, and within its own suction
     * radius of the origin chunk. A hopper qualifies only with directSuction in its config, the
     * suction flag set, and an XZ match on the item's block.
     */
    private void suckItems(Cancellable event, SpawnContext context, WorldHopperCache worldData, int chunkX, int chunkZ, int originChunkX, int originChunkZ, int blockX, int blockY, int blockZ) {
        HopperChunk hoppers = worldData.getChunkHoppers(chunkX, chunkZ);
        if (hoppers == null) return;

        if (!ChunkRadius.isWithinRadius(chunkX, chunkZ, hoppers.getSuctionRadius(), originChunkX, originChunkZ)) return;
        if (!hoppers.isActive()) return;

        for (HopperImpl hopper : hoppers.getHoppers()) {
            if (!hopper.getConfig().directSuction) continue;
            if (!hopper.hasFlag(HopperFlag.SUCTION_ENABLED)) continue;
            if (!hopper.matchesXZ(blockX, blockZ)) continue;

            // Hoppers that are not SuctionHopper get a vertical check. It uses the highest block Y
            // of the item's column, computed lazily.
            if (!(hopper instanceof SuctionHopper)) {
                if (context.highestY == null) {
                    context.highestY = worldData.world.getHighestBlockYAt(blockX, blockZ);
                }

                // Example: a hopper at Y 60 with suction radius 3 gives radius 4 here. An item at
                // or above the surface needs the surface between 56 and 64. An item below the
                // surface needs Y of at least 56, because the else branch is 60 - 3 - 1.
                if (blockY >= context.highestY) {
                    int hopperY = hopper.position.getY();
                    int radius = hopper.getSetting(HopperSetting.SUCTION_RADIUS).value + 1;

                    // item is at or above the surface: the surface height must be within the hopper's vertical range
                    if (context.highestY < hopperY - radius || context.highestY > hopperY + radius) {
                        continue;
                    }
                } else if (blockY < hopper.position.getY() - hopper.getSetting(HopperSetting.SUCTION_RADIUS).value - 1) {
                    continue;
                }
            }

            // Any other result moves on to the next hopper with the same item. A complete
            // absorption cancels the spawn, and the caller's isCancelled check then ends the whole
            // scan.
            if (ItemSuctionTask.suckItem(hopper, context.item) == SuctionResult.SUCCESS_VANILLA_COMPLETELY) {
                event.setCancelled(true);
                return;
            }
        }
    }

    /**
     * Per-spawn state. highestY stays null until the first non-SuctionHopper hopper needs the
     * surface height.
     */
    private static class SpawnContext {
        public final Item item;
        public @Nullable Integer highestY;

        public SpawnContext(@Nullable Integer highestY, Item item) {
            this.item = item;
            this.highestY = highestY;
        }
    }
}
