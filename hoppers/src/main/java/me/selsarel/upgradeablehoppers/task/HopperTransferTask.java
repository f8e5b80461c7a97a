/*
 * Moves items out of a fixed-size group of hoppers on every run. Each hopper first pushes its own
 * inventory into its links, then drains its queue of other inventories through the transfer
 * handler, and then flushes its inventory state. Destinations touched during a run are gathered in
 * one shared set and get their block states updated once at the end. A task adds itself to its
 * HopperType on construction and removes itself from the type when its last hopper leaves.
 */
package me.selsarel.upgradeablehoppers.task;

import io.netty.util.internal.ConcurrentSet;

import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.WAGHG.InventoryTransfer;
import me.selsarel.upgradeablehoppers.api.enums.HopperFlag;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.config.hopper.HopperSetting;
import me.selsarel.upgradeablehoppers.config.hopper.HopperType;
import me.selsarel.upgradeablehoppers.cache.Refreshable;
import me.selsarel.upgradeablehoppers.link.hopper.HopperLink;
import me.selsarel.upgradeablehoppers.transfer.advancedchests.HopperTransferHandler;

import org.bukkit.Location;
import org.bukkit.inventory.Inventory;

public class HopperTransferTask extends ThrottledTask {
   private final ConcurrentSet<HopperImpl> hoppers = new ConcurrentSet<>();
   private final int maxHoppers;
   /**
    * Filled by InventoryTransfer during a run; because it is a set, a destination fed by several
    * hoppers is updated once.
    */
   private final Set<Refreshable> destinations = new HashSet<>();
   private final HopperType group;
   /**
    * When set, powered hoppers are skipped entirely, including their queue and state flush.
    */
   public static boolean strictMode;
   public static boolean updateBlockStates;
   public static boolean verbose;

   public HopperTransferTask(HopperType group, int maxHoppers) {
      // The period comes from the group's transferTicks, so every task of one type runs at the
      // same rate.
      super(20L, group.transferTicks);
      this.group = group;
      this.maxHoppers = maxHoppers;
      group.addTransferTask(this);
   }

   public boolean addHopper(HopperImpl hopper) {
      // Refuses the hopper when the task already holds maxHoppers or already contains it; the
      // caller must then try another task.
      if (this.hoppers.size() != this.maxHoppers && this.hoppers.add(hopper)) {
         hopper.setItemTask(this);
         return true;
      } else {
         return false;
      }
   }

   public ConcurrentSet<HopperImpl> getHoppers() {
      return this.hoppers;
   }

   public void removeHopper(HopperImpl hopper) {
      if (this.hoppers.remove(hopper)) {
         hopper.setItemTask(null);
         // An empty task detaches itself from its group, so it should not be reused after this.
         if (this.hoppers.isEmpty()) {
            this.group.removeTransferTask(this);
         }
      }

   }

   @Override
   public void run() {
      // Read once per run, so every hopper in this pass shares the same answer; at most one pass
      // per 15 seconds gets true.
      boolean full = this.isIntervalElapsed();
      HopperTransferHandler transferHandler = UpgradeableHoppers.getInstance().getTransferHandler();
      this.hoppers.forEach((hopper) -> {
         try {
            if (hopper.isChunkLoaded()) {
               if (!strictMode || !hopper.isPowered()) {
                  // The same amount is used as the budget for the links and again, separately, for
                  // the inventory queue.
                  int amount = hopper.getSetting(HopperSetting.TRANSFER_AMOUNT).value;
                  if (!hopper.isInventoryEmpty()) {
                     // once per throttle interval, hoppers failing the check are skipped completely
                     if (full && !hopper.refreshAndCheck()) {
                        // Returning from the lambda only skips this hopper; forEach continues with
                        // the next.
                        return;
                     }

                     int links = hopper.getLinkCount();
                     if (links != 0) {
                        if (links == 1) {
                           // With a single link the returned count is not needed, since there is
                           // nothing else to share the budget with.
                           InventoryTransfer.transferItems(hopper, hopper.links.get(0), amount, this.destinations);
                        } else {
                           // budget is the amount left; each transfer returns the count moved,
                           // which is subtracted.
                           int budget = amount;
                           if (hopper.hasFlag(HopperFlag.INSERT_BY_ORDER)) {
                              for(HopperLink link : hopper.links) {
                                 budget -= InventoryTransfer.transferItems(hopper, link, budget, this.destinations);
                                 if (budget <= 0) {
                                    break;
                                 }
                              }
                           } else {
                              // round-robin, continuing from the stored list index
                              int lastUsed = hopper.getListIndex();
                              // Inactive links are tried first whenever any exist; the active
                              // links are only reached at the end, as an overflow.
                              int useInactive = hopper.inactiveLinks.isEmpty() ? 0 : 1;
                              List<HopperLink> targets = useInactive != 0 ? hopper.inactiveLinks : hopper.activeLinks;
                              int size = targets.size();
                              boolean emptied = false;
                              // The stored index can exceed the list after links are removed, so
                              // it restarts at 0.
                              if (lastUsed >= size) {
                                 lastUsed = 0;
                                 hopper.setListIndex(0);
                              }

                              // First pass runs from the stored index to the end. Example: 3
                              // targets, stored index 1, so targets 1 and 2 are tried here and
                              // target 0 is tried in the wrap-around pass.
                              for(; lastUsed < size && budget > 0; ++lastUsed) {
                                 budget -= InventoryTransfer.transferItems(hopper, targets.get(lastUsed), budget, this.destinations);
                                 if (hopper.isInventoryEmpty()) {
                                    emptied = true;
                                    break;
                                 }
                              }

                              if (!emptied && budget > 0) {
                                 // getListIndex still holds the starting index here, so this pass
                                 // stops just before the link where the first pass began.
                                 for(lastUsed = 0; lastUsed < hopper.getListIndex() && budget > 0; ++lastUsed) {
                                    budget -= InventoryTransfer.transferItems(hopper, targets.get(lastUsed), budget, this.destinations);
                                    if (hopper.isInventoryEmpty()) {
                                       emptied = true;
                                       break;
                                    }
                                 }

                                 if (useInactive != 0 && !emptied && budget > 0) {
                                    for(HopperLink link : hopper.activeLinks) {
                                       budget -= InventoryTransfer.transferItems(hopper, link, budget, this.destinations);
                                       if (budget <= 0) {
                                          break;
                                       }
                                    }
                                 }
                              } else if (lastUsed == hopper.getListIndex()) {
                                 // The hopper emptied on the starting link, or nothing was tried,
                                 // so the next run starts one link further on and the starting
                                 // link does not get first turn again.
                                 ++lastUsed;
                              }

                              // Stores the next link to begin from. When the budget ran out after
                              // index 1, lastUsed is already 2.
                              hopper.setListIndex(lastUsed);
                           }
                        }
                     }
                  }

                  // Queued inventories are drained even when the hopper's own inventory was empty
                  // or had no links.
                  Queue<Inventory> queue = hopper.getInventoryQueue();
                  if (!queue.isEmpty()) {
                     int budget = amount;
                     while(budget > 0 && !queue.isEmpty()) {
                        Inventory inventory = queue.poll();
                        Location loc = inventory.getLocation();
                        // Shifting by 4 turns block coordinates into chunk coordinates, flooring
                        // negatives: x = -17 gives chunk -2. Inventories with no location or in an
                        // unloaded chunk are dropped without a transfer.
                        if (loc != null && loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {
                           // The budget is replaced by the handler's remaining count rather than
                           // reduced here.
                           budget = transferHandler.transfer(hopper, inventory).remaining;
                        }
                     }

                     // Anything still queued when the budget ran out is discarded rather than
                     // carried over to the next run.
                     queue.clear();
                  }

                  // Called after both transfer phases, so it covers changes from the links and
                  // from the queue.
                  hopper.flushInventoryState();
               }
            }
         } catch (ArrayIndexOutOfBoundsException e) {
         } catch (Throwable e) {
            PluginCore.error("Failed to progress item transfer for hopper: " + hopper.toString(), e);
         }

      });
      if (updateBlockStates) {
         try {
            for(Refreshable destination : this.destinations) {
               try {
                  // A ClassCastException skips only that destination; the others are still
                  // updated.
                  destination.updateBlockState();
               } catch (ClassCastException e) {
               }
            }
         } catch (Throwable e) {
            PluginCore.error("Failed to update block states for hopper link destinations.", e);
         } finally {
            // Clearing in finally keeps a failed update from leaving destinations for the next
            // run.
            this.destinations.clear();
         }
      }
   }
}
