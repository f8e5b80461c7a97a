/*
 * Models a link from a managing hopper to a container block, holding the bound Inventory and an
 * item filter. The constructor registers the link in its world's chunk set (creating that set if
 * absent) and then with the manager. Items come in through addItem, which checks the cooldown and
 * defers to the transfer handler, while transfer pushes a stack into the bound inventory and
 * re-binds to the block at most once every sixty seconds. The filter is filterItems plus a
 * whitelist flag; filterTypes is null in strict mode, and otherwise holds the filter items'
 * materials, kept in step by the add and remove methods. Each edit sets a pending-save flag, which
 * save clears once the database write finishes.
 */
package me.selsarel.upgradeablehoppers.link.hopper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.events.hopper.link.LinkDeletionEvent;
import me.selsarel.upgradeablehoppers.api.framework.blockutil.BlockPosition;
import me.selsarel.upgradeablehoppers.api.framework.holder.ChangeSaveable;
import me.selsarel.upgradeablehoppers.api.hopper.Coordinate;
import me.selsarel.upgradeablehoppers.api.hopper.link.Link;
import me.selsarel.upgradeablehoppers.api.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.item.ItemHolder;
import me.selsarel.upgradeablehoppers.core.util.ItemTransferUtil;
import me.selsarel.upgradeablehoppers.core.util.TickUtil;
import me.selsarel.upgradeablehoppers.hopper3.AbstractNamedHopper;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.cache.ChunkHopperSet;
import me.selsarel.upgradeablehoppers.cache.Refreshable;
import me.selsarel.upgradeablehoppers.cache.WorldHopperCache;
import me.selsarel.upgradeablehoppers.hopper.coords.HopperFootprint;
import me.selsarel.upgradeablehoppers.transfer.advancedchests.result.TransferResult;

import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A link from a HopperImpl to a container block. Construction registers it with its chunk set and
 * its manager. filterTypes being null means strict filtering, which matches whole items; otherwise
 * only the material is compared.
 */
public class HopperLink extends AbstractNamedHopper implements Refreshable, ChangeSaveable, Link, ItemHolder {
   @Nullable
   private String customName;
   /**
    * Millisecond timestamp that isCooldownOver resets each time it reports the cooldown as over,
    * so it marks the last re-bind check done by transfer.
    */
   private long lastCooldownTime;

   /**
    * Seconds that must pass between re-bind checks in transfer.
    */
   private static final int COOLDOWN_SECONDS = 60;
   /**
    * Not final, because bindToBlock with adaptPosition replaces it with the bound block's
    * coordinates.
    */
   public HopperFootprint position;
   public final Material material;
   public final HopperImpl manager;
   /**
    * Holds one-item clones made by addFilterItem; when filterTypes is not null it must list
    * exactly these items' materials.
    */
   private final Collection<ItemStack> filterItems;
   public final ChunkHopperSet chunkLinks;
   public final int linkId;
   /**
    * Null until bindToBlock succeeds, so isInventoryEmpty and refresh need a bound link, while
    * getLoadedInventory checks for null itself.
    */
   public Inventory inventory;
   /**
    * Set by setSaveChange and cleared only by setChangeSaveTime after a save completes.
    */
   private boolean saveChangePending = false;
   /**
    * compareToSave orders links by this value.
    */
   private long lastChangeSave = System.currentTimeMillis();
   /**
    * Null means strict matching by whole item; a set means matching by material only.
    */
   @Nullable
   private Set<Material> filterTypes = null;
   private boolean whitelist;
   /**
    * True after a successful bind and false after unregister; isLoaded also requires the chunk to
    * be loaded.
    */
   private boolean loaded;
   private int order;

   /**
    * Creates a new link with a fresh database id, an empty filter, whitelist and strict settings
    * read from config, and no custom name.
    */
   public HopperLink(HopperImpl manager, World world, int x, int y, int z, Material material, int order) {
      this(manager,
            UpgradeableHoppers.getInstance().getDatabase().acquireTaskId(),
            world,
            x,
            y,
            z,
            material,
            new HashSet<>(),
            PluginConfig.getInstance().getBoolean("link.whitelist"),
            PluginConfig.getInstance().getBoolean("link.strict"),
            null,
            order);

      // Marks the link for saving and zeroes its save time, so compareToSave puts it before any
      // link that has been saved.
      resetLastChangeSave();
   }

   public HopperLink(HopperImpl manager, int linkId, World world, int x, int y, int z, Material material, Collection<ItemStack> filterItems, boolean whitelist, boolean strictFiltering, @Nullable String customName, int order) {
      // Integer division by 20, so 30 transfer ticks become 1 and anything below 20 becomes 0.
      super(customName, manager.getConfig().transferTicks / 20);
      this.linkId = linkId;
      this.manager = manager;
      this.order = order;
      WorldHopperCache worldCache = UpgradeableHoppers.getInstance().getDatabase()
            .getWorldHoppers(world);

      // Throws before any registration, so a failed construction leaves no trace in the chunk set
      // or the manager.
      if (worldCache == null) {
         throw new IllegalArgumentException("Cant load link which world does is not loaded: " + world.getName());
      }

      this.position = new HopperFootprint(world, x, y, z);
      this.material = material;
      this.filterItems = filterItems;
      this.whitelist = whitelist;
      // Must come after filterItems is assigned, because non-strict mode builds filterTypes from
      // those items.
      updateFilterTypes(strictFiltering);

      int chunkX = this.position.getChunkX();
      int chunkZ = this.position.getChunkZ();

      //find chunk data
      ChunkHopperSet chunkSet = worldCache.chunkSets.get(chunkX, chunkZ);

      // Chunk sets are created lazily, the first time a link lands in that chunk.
      if (chunkSet == null) { //no chunk data exists yet
         chunkSet = new ChunkHopperSet(chunkX, chunkZ, worldCache);
         worldCache.setChunkSet(chunkSet, chunkX, chunkZ);
      }

      // The link registers itself in the chunk set and then with the manager, before the
      // constructor returns.
      chunkSet.addHopper(this);
      this.chunkLinks = chunkSet;
      manager.registerLink(this);
   }

   public int getOrder() {
      return this.order;
   }

   @Override
   public @NotNull CompletableFuture<Void> saveAndPublishToRedis() {
      return save();
   }

   public void setOrder(int order) {
      this.order = order;
   }

   @Override
   public @NotNull String getTypeKey() {
      // A custom name takes precedence; otherwise the block material's name is the key.
      String customName = this.getName();
      return customName == null ? this.material.toString() : customName;
   }

   public boolean isInventoryEmpty() {
      return this.inventory.isEmpty();
   }

   @Override
   public ItemStack addFilterItem(@NotNull ItemStack item) {
      // An item that already matches is refused with null; in non-strict mode any filter item of
      // the same material counts as a match.
      if (this.matchesFilter(item)) {
         return null;
      }

      final ItemStack filterItem = item.clone();
      filterItem.setAmount(1);

      // Read before the add, so the manager is told only when the filter goes from empty to
      // non-empty.
      boolean becomeNotEmpty = this.filterItems.isEmpty();
      if (this.filterItems.add(filterItem)) {
         this.setSaveChange();

         if (this.filterTypes != null) {
            this.filterTypes.add(filterItem.getType());
         }

         if (becomeNotEmpty) {
            manager.updateLinkState(this);
         }

         return filterItem;
      }

      return null;
   }

   @Override
   @Nullable
   public ItemStack transfer(@NotNull ItemStack item) {
      // periodically re-bind to the block so a replaced container is picked up
      if (isCooldownOver() && !this.bindToBlock(position.getBlock(), false)) {
         return item;
      }

      // Bukkit returns the leftovers of a single stack under one key, so the first value is the
      // whole remainder; an empty map means everything fit.
      final Map<Integer, ItemStack> leftover = this.inventory.addItem(item);
      return leftover.isEmpty() ? null : leftover.values().iterator().next();
   }

   private boolean isCooldownOver() {
      // A true result restarts the timer, so the next true comes only after another sixty seconds.
      boolean over = TickUtil.secondsSince(lastCooldownTime) >= COOLDOWN_SECONDS;
      if (over) {
         lastCooldownTime = System.currentTimeMillis();
      }
      return over;
   }

   @Override
   public void updateChunks(Collection<int[]> chunks) {
      this.position.addFootprint(chunks);
   }

   public boolean hasNoFilterItems() {
      return this.filterItems.isEmpty();
   }

   @Override
   @Deprecated
   public boolean canTransfer(@NotNull ItemStack item) {
      return this.passesFilter(item);
   }

   @Override
   public boolean passesFilter(@NotNull ItemStack item) {
      final Material targetType = item.getType();

      //first check shulker
      if (Tag.SHULKER_BOXES.isTagged(targetType) && Tag.SHULKER_BOXES.isTagged(this.material)) {
         return false;
      }

      // An empty filter passes everything. Otherwise a whitelist passes matches and a blacklist
      // passes non-matches; for example, with whitelist false and a matching item, false == true
      // gives a rejection.
      return filterItems.isEmpty() || this.whitelist == this.matchesFilter(item);
   }

   @Override
   public int compareToSave(ChangeSaveable linkChangeSave) {
      return Long.compare(this.getLastChangeSave(), linkChangeSave.getLastChangeSave());
   }

   @Override
   public boolean exists() {
      // True only while the manager still maps this link's id to an object equal to this one.
      return this.equals(this.manager.getLink(this.linkId));
   }

   public void removeLink(@Nullable HopperPlayer player, LinkDeletionEvent.Reason reason) {
      // Unregistering only happens if the manager actually removed the link; the manager deletes
      // its row, so a repeated call deletes nothing twice.
      if (this.manager.removeLinkAt(this.position, player, reason)) {
         this.unregister();
      }
   }

   /**
    * Strict mode scans every filter item with ItemTransferUtil.matches; non-strict mode is a
    * single set lookup by material.
    */
   public boolean matchesFilter(ItemStack item) {
      //Tags, nbt, etc.
      if (this.filterTypes == null) {
         //include item data
         for (final ItemStack filterItem : this.filterItems) {
            if (ItemTransferUtil.matches(filterItem, item)) {
               return true;
            }
         }

         return false;
      }

      //yes, may be inaccurate, but better performance.
      return this.filterTypes.contains(item.getType());
   }

   @Deprecated
   public @NotNull HopperFootprint getLinkPosition() {
      return this.position;
   }

   @Override
   public @NotNull BlockPosition getPosition() {
      return this.position;
   }

   public @Nullable Inventory getLoadedInventory() {
      // Null when nothing is bound yet or the link's chunk is unloaded.
      return this.inventory == null ? null : (!this.isChunkLoaded() ? null : this.inventory);
   }

   public Collection<ItemStack> getFilterItems() {
      return this.filterItems;
   }

   @Nullable
   public ItemStack findFilterItem(ItemStack item) {
      // Uses the same rules as matchesFilter but returns the stored stack, so removeFilterItem can
      // remove that exact instance.
      if (this.filterTypes == null) {
         for (ItemStack filterItem : this.filterItems) {
            if (ItemTransferUtil.matches(filterItem, item)) {
               return filterItem;
            }
         }
      } else {
         final Material targetType = item.getType();

         for (ItemStack filterItem : this.filterItems) {
            if (filterItem.getType() == targetType) {
               return filterItem;
            }
         }
      }

      return null;
   }

   public HopperImpl getManager() {
      return this.manager;
   }

   public int getLinkId() {
      return this.linkId;
   }

   @Override
   public long getLastChangeSave() {
      return this.lastChangeSave;
   }

   @Override
   public @NotNull Material getType() {
      return this.material;
   }

   @Override
   public @NotNull World getWorld() {
      return this.position.getWorld();
   }

   @Override
   public boolean hasSaveChange() {
      return this.saveChangePending;
   }

   @Override
   public CompletableFuture<Void> delete() {
      return null;
   }

   public boolean isChunkLoaded() {
      return this.position.getWorld().isChunkLoaded(this.chunkLinks.chunkX, this.chunkLinks.chunkZ);
   }

   @Override
   public boolean isLoaded() {
      return this.loaded && this.isChunkLoaded();
   }

   @Override
   public boolean isLocationValid(Location loc) {
      return true;
   }

   public boolean isStrictFiltering() {
      return this.filterTypes == null;
   }

   public boolean isWhitelist() {
      return this.whitelist;
   }

   private Block getBlock() {
      return this.position.getBlock();
   }

   @Override
   @Nullable
   public final ItemStack addItem(@NotNull ItemStack item) {
      // While the item is on cooldown it is returned unchanged; the cooldown is started only when
      // resolve leaves an item behind.
      if (!this.isOffCooldown(item)) {
         return item;
      }

      final TransferResult output = UpgradeableHoppers.getTransferHandler().resolve(this, item);
      if (output.item != null) {
         this.setCooldown(output.item);
      }

      return output.item;
   }

   /**
    * Load link and bind to block
    */
   public boolean loadLink(boolean requireLoadedChunk) {
      try {
         World world = this.position.getWorld();

         // Because && binds tighter than ||, this fails when a loaded chunk is required and
         // missing, and otherwise fails when binding fails; binding is skipped in the first case.
         if (requireLoadedChunk && !world.isChunkLoaded(this.chunkLinks.chunkX, this.chunkLinks.chunkZ)
               || !this.bindToBlock(this.getBlock(), false)) {
            return false;
         }

         this.loaded = true;
         return true;
      } catch (Throwable t) {
         PluginCore.logError("Failed to load link: " + this.toString(), t);
         return false;
      }
   }

   public boolean reloadInventory() {
      return this.bindToBlock(this.getBlock(), false);
   }

   public boolean bindToBlock(Block block, boolean adaptPosition) {
      // A block without an inventory removes the link with reason INVALID rather than leaving a
      // stale inventory.
      if (block.getState() instanceof InventoryHolder) {
         this.inventory = ((InventoryHolder) block.getState()).getInventory();

         // Moves the link onto the given block and marks it for saving, because the position is
         // part of what gets persisted.
         if (adaptPosition) {
            this.position = new HopperFootprint(this.getWorld(), block.getX(), block.getY(), block.getZ());
            this.setSaveChange();
         }

         this.loaded = true;
         return true;
      } else {
         this.removeLink(null, LinkDeletionEvent.Reason.INVALID);
         return false;
      }
   }

   public void clearFilterItems() {
      // Iterates over a copy, because removeFilterItem removes entries from filterItems.
      new ArrayList<>(this.filterItems).forEach(this::removeFilterItem);
   }

   @Override
   public boolean removeFilterItem(ItemStack item) {
      ItemStack remove = this.findFilterItem(item);

      // Removing the material keeps filterTypes in step; in non-strict mode addFilterItem refuses
      // a second item of the same material.
      if (remove != null && this.filterItems.remove(remove)) {
         this.setSaveChange();

         if (this.filterTypes != null) {
            this.filterTypes.remove(remove.getType());
         }

         // Tells the manager when the last filter item is gone, mirroring the notice addFilterItem
         // sends when the first one is added.
         if (this.hasNoFilterItems()) {
            this.manager.updateLinkState(this);
         }

         return true;
      }

      return false;
   }

   public void resetLastChangeSave() {
      this.setSaveChange();
      this.lastChangeSave = 0L;
   }

   @Override
   public CompletableFuture<Void> save() {
      // thenRun is skipped if the database future fails, so the pending flag stays set and the
      // save time does not move.
      return UpgradeableHoppers.getInstance().getDatabase()
            .saveLink(this)
            .thenRun(this::setChangeSaveTime);
   }

   @Override
   public boolean forceSaveOnShutdown() {
      return false;
   }

   @Override
   public void setChangeSaveTime() {
      this.lastChangeSave = System.currentTimeMillis();
      this.saveChangePending = false;
   }

   @Override
   public void setSaveChange() {
      this.saveChangePending = true;
   }

   public void updateFilterTypes(boolean strict) {
      // Strict mode drops the set. Non-strict mode rebuilds it from the current filter items,
      // reusing the existing set when there is one.
      if (strict) {
         this.filterTypes = null;
      } else {
         if (this.filterTypes == null) {
            this.filterTypes = new HashSet<>();
         } else {
            this.filterTypes.clear();
         }

         for (ItemStack item : this.filterItems) {
            this.filterTypes.add(item.getType());
         }
      }
   }

   @Override
   public void setWhiteList(boolean whitelist) {
      this.whitelist = whitelist;
      this.setSaveChange();

      // The manager is notified of the new flag only when the filter has no items.
      if (this.filterItems.isEmpty()) {
         this.manager.updateLinkState(this);
      }
   }

   public boolean toggleWhitelist() {
      this.setWhiteList(!this.whitelist);
      return this.whitelist;
   }

   @Override
   public void setStrictFiltering(boolean strict) {
      this.updateFilterTypes(strict);
      this.setSaveChange();
   }

   public boolean toggleStrictFiltering() {
      boolean strict = !this.isStrictFiltering();
      this.setStrictFiltering(strict);
      return strict;
   }

   /**
    * Detaches the link only from its chunk set; removeLink reaches this only after the manager has
    * removed it.
    */
   public void unregister() {
      this.chunkLinks.removeHopper(this);
      this.loaded = false;
   }

   @Override
   public void refresh() {
      // Only links on a hopper block refresh; a missing inventory holder removes the link, and
      // otherwise the state is written back without forcing and without physics updates.
      if (this.material == Material.HOPPER) {
         BlockState hopper = (BlockState) this.inventory.getHolder();
         if (hopper == null) {
            this.removeLink(null, LinkDeletionEvent.Reason.INVALID);
         } else {
            hopper.update(false, false);
         }
      }
   }

   @Override
   @Deprecated
   public @NotNull Coordinate getCoordinate() {
      // Returns the same position object as getPosition.
      return this.getLinkPosition();
   }
}
