/*
 * Pulls nearby dropped item entities into hoppers on a schedule, with each task serving a capped
 * set of hoppers of one HopperType. For every hopper in a loaded chunk, run passes the nearby item
 * entities to suckItem, which checks suction rules, filters, region protection and free space
 * before moving the items. Item amounts are read and removed through an ItemStackWrapper, which
 * comes from an optional third-party stacker provider or else wraps the plain item stack. Region
 * protection and the stacker provider are static, so every suction task shares them.
 */
package me.selsarel.upgradeablehoppers.task;

import io.netty.util.internal.ConcurrentSet;

import java.util.Collection;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.common.scheduler.task.ScheduledTask;
import me.selsarel.upgradeablehoppers.api.enums.HopperFlag;
import me.selsarel.upgradeablehoppers.api.stacking.ItemStackWrapper;
import me.selsarel.upgradeablehoppers.api.stacking.ItemStackerProvider;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.config.hopper.HopperType;
import me.selsarel.upgradeablehoppers.transfer.region.RegionProtectionHook;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class ItemSuctionTask extends ScheduledTask {
   /**
    * Each offset is drawn once when the class loads, within [0, 0.1), and the same values are used
    * for every particle burst.
    */
   private static final float particleOffsetX = (float)(0.0D + Math.random() * 0.1D);
   private static final float particleOffsetY = (float)(0.0D + Math.random() * 0.1D);
   private static final float particleOffsetZ = (float)(0.0D + Math.random() * 0.1D);
   public static boolean regionProtection;
   /**
    * Null means no stacker integration, and items are then handled as ordinary stacks.
    */
   private static ItemStackerProvider stackerProvider = null;
   private final int maxHoppers;
   private final ConcurrentSet<HopperImpl> hoppers = new ConcurrentSet<>();
   private final HopperType group;

   public ItemSuctionTask(HopperType group, int maxHoppers) {
      super(60L, group.suctionTicks);
      this.maxHoppers = maxHoppers;
      this.group = group;
      group.addSuctionTask(this);
   }

   /**
    * Expects a non-null provider, because its name is logged right away.
    */
   public static void setStackerProvider(ItemStackerProvider provider) {
      stackerProvider = provider;
      PluginCore.info("[Integrations] Added 3rd party item stacker plugin support: " + provider.getName());
   }

   /**
    * Never returns null: a null result or a throwable from the provider falls back to the plain
    * stack wrapper.
    */
   @NotNull
   public static ItemStackWrapper getItemWrapper(Item item) {
      ItemStackWrapper wrapper = null;
      if (stackerProvider != null) {
         try {
            wrapper = stackerProvider.getItemStack(item);
         } catch (Throwable e) {
            PluginCore.error("Failed to get itemStack from the integration " + stackerProvider.getName() + ".", e);
         }
      }

      // fall back to the vanilla item stack
      if (wrapper == null) {
         final ItemStack itemStack = item.getItemStack();
         wrapper = new ItemStackWrapper() {
            @Override
            public int getAmount() {
               return itemStack.getAmount();
            }

            @Override
            public boolean isFromStackingPlugin() {
               return false;
            }

            @Override
            public void remove() {
               item.remove();
            }

            @Override
            public ItemStack removeAmount(int amount) {
               // Partial take: with 10 items and amount 4, the remaining 6 are written to the
               // entity through setItemStack, and then the amount is set to 4 for the returned
               // stack.
               if (amount < itemStack.getAmount()) {
                  itemStack.setAmount(itemStack.getAmount() - amount);
                  item.setItemStack(itemStack);
                  itemStack.setAmount(amount);
               } else {
                  // Taking the whole stack or more removes the entity and returns the stack with
                  // its full amount.
                  this.remove();
               }

               return itemStack;
            }
         };
      }

      return wrapper;
   }

   private static boolean addAmount(Item item, int amount) {
      try {
         // Only valid while a provider is set; a failure is logged and reported as false.
         return stackerProvider.addAmountToItem(item, amount);
      } catch (Throwable e) {
         PluginCore.error("Failed to set item amount through the integration " + stackerProvider.getName() + ".", e);
         return false;
      }
   }

   /**
    * Each failed check returns its own SuctionResult and leaves the entity in the world, except a
    * filtered item that FILTER_DELETE removes.
    */
   public static SuctionResult suckItem(HopperImpl hopper, Item item) {
      if (!hopper.canSuck(item)) {
         return SuctionResult.FAILURE_CANT_SUCK;
      } else {
         ItemStack itemStack = item.getItemStack();
         if (itemStack.getType() == Material.AIR) {
            return SuctionResult.FAILURE_ITEM_INVALID;
         } else {
            boolean delete = hopper.hasFlag(HopperFlag.FILTER_DELETE);
            if (!hopper.canTransfer(itemStack)) {
               // A filtered item is deleted with FILTER_DELETE set, unless region protection is on
               // and the hook refuses removal. Otherwise it stays on the ground.
               if (delete && (!regionProtection || RegionProtectionHook.getInstance().canRemove(hopper.getOwner(), item.getLocation(), true, true))) {
                  item.remove();
               }

               return SuctionResult.FAILURE_ITEM_FILTERED;
            } else {
               Location loc = item.getLocation();
               if (regionProtection && !RegionProtectionHook.getInstance().canPickup(hopper.getOwner(), item.getLocation(), true, true)) {
                  return SuctionResult.FAILURE_REGION_PROTECTION;
               } else {
                  // With a stacker the real amount is unknown before wrapping, so a fixed 320 is
                  // requested instead of the stack's amount.
                  int acceptable = hopper.getAcceptableAmount(itemStack, stackerProvider == null ? itemStack.getAmount() : 320);
                  if (acceptable < 1) {
                     return SuctionResult.FAILURE_NO_SPACE;
                  } else {
                     // The wrapper is only fetched after the space check, so failed checks never
                     // touch the stacker provider.
                     ItemStackWrapper wrapper = getItemWrapper(item);
                     // Holds the entity's amount before removal, so it can be compared with what
                     // was taken.
                     int remaining = wrapper.getAmount();
                     itemStack = wrapper.removeAmount(acceptable);
                     // An empty result means the wrapper took nothing usable as a vanilla stack,
                     // which is treated as a plugin-side success.
                     if (itemStack.getAmount() < 1) {
                        return SuctionResult.SUCCESS_PLUGIN;
                     } else {
                        // True when everything the entity had was taken, so the entity itself must
                        // go.
                        boolean removed = remaining == itemStack.getAmount();
                        remaining = itemStack.getAmount();
                        int maxStackSize = itemStack.getMaxStackSize();
                        // split oversized stacks into stacks of at most the max stack size
                        if (remaining > maxStackSize) {
                           // Oversized stacks are split before insertion: 150 items with a max of
                           // 64 become 64, 64 and 22.
                           while(remaining > 0) {
                              ItemStack stack = itemStack.clone();
                              int pieceAmount = Math.min(remaining, maxStackSize);
                              stack.setAmount(pieceAmount);
                              // The space was checked earlier, so a leftover from addStack means
                              // the insertion came up short and is thrown as an
                              // IllegalStateException.
                              if (hopper.addStack(stack) != null) {
                                 throw new IllegalStateException("Item suction failed for merged item. Is 3rd party stacking: " + wrapper.isFromStackingPlugin());
                              }

                              remaining -= pieceAmount;
                           }
                        } else if (hopper.addStack(itemStack) != null) {
                           throw new IllegalStateException("Item suction failed for single item. Is 3rd party stacking: " + wrapper.isFromStackingPlugin());
                        }

                        if (removed) {
                           item.getItemStack().setAmount(0);
                           item.remove();
                           // Subtracting -0.5 on y raises the burst half a block above the item's
                           // old location, which was captured before removal.
                           hopper.getWorld().spawnParticle(Particle.SPELL_WITCH, loc.subtract(0.0D, -0.5D, 0.0D), 4, particleOffsetX, particleOffsetY, particleOffsetZ, 0.0D);
                           return SuctionResult.SUCCESS_VANILLA_COMPLETELY;
                        } else {
                           // A partial pickup leaves the entity in place with its reduced amount.
                           return wrapper.isFromStackingPlugin() ? SuctionResult.SUCCESS_PLUGIN : SuctionResult.SUCCESS_VANILLA;
                        }
                     }
                  }
               }
            }
         }
      }
   }

   public static void suckItems(HopperImpl hopper, Collection<Entity> entities) {
      // A full hopper skips the whole list at once instead of failing on each item.
      if (!hopper.isFull()) {
         // Each entity is cast to Item, so the collection must hold only item entities; the
         // SuctionResult is ignored.
         entities.forEach((ent) -> suckItem(hopper, (Item)ent));
      }
   }

   public boolean addHopper(HopperImpl hopper) {
      // Fails when the task is at maxHoppers or already holds the hopper.
      if (this.hoppers.size() != this.maxHoppers && this.hoppers.add(hopper)) {
         hopper.setSuctionTask(this);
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
         hopper.setSuctionTask(null);
         // The last removal unregisters this task from its group.
         if (this.hoppers.isEmpty()) {
            this.group.removeSuctionTask(this);
         }
      }

   }

   @Override
   public void run() {
      this.hoppers.forEach((hopper) -> {
         // Hoppers in unloaded chunks are skipped, and a failure in one hopper is logged without
         // stopping the rest.
         if (hopper.isChunkLoaded()) {
            try {
               suckItems(hopper, hopper.getNearbyItemEntities());
            } catch (Throwable e) {
               PluginCore.error("Failed to progress item suction for hopper. World: " + hopper.toString(), e);
            }

         }
      });
   }
}
