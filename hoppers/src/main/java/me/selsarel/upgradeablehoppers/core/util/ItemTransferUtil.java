/*
 * Moves items into inventories in two ways. transfer fills one slot and hands back the rest, while
 * addToInventory adds a count of items in stack-sized chunks and drops what does not fit at the
 * holder. report keeps one global error count in an atomic counter.
 */
package me.selsarel.upgradeablehoppers.core.util;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import me.selsarel.upgradeablehoppers.core.PluginCore;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.Nullable;

/**
 * Item moves into specific slots, and adding items with the overflow dropped.
 */
public class ItemTransferUtil {
   /**
    * Counts up from zero for the whole run; nothing in this class resets it.
    */
   private static final AtomicInteger reported = new AtomicInteger();

   /**
    * Counts a reported error and logs the count.
    */
   public static void report() {
      PluginCore.logWarning("An unexpected error was reported. Errors reported since start: " + reported.incrementAndGet());
   }

   /**
    * Strict filter match: the same item apart from the amount.
    */
   public static boolean matches(ItemStack filter, ItemStack item) {
      return filter.isSimilar(item);
   }

   /**
    * Moves as much of the item as fits into the slot. Returns what is left, or null when all of
    * it was moved.
    */
   @Nullable
   public static ItemStack transfer(Inventory inventory, int slot, ItemStack item) {
      ItemStack current = inventory.getItem(slot);
      if (current == null || current.getType() == Material.AIR) {
         // An empty slot takes a clone of the whole item, so later changes to the caller's stack
         // do not reach the inventory.
         inventory.setItem(slot, item.clone());
         return null;
      }

      if (!current.isSimilar(item)) {
         return item;
      }

      // The move is the free room in the slot, capped by the amount offered. A stack of 60 in a
      // slot of 64 that is offered 10 takes 4, and a clone holding 6 comes back.
      int moved = Math.min(current.getMaxStackSize() - current.getAmount(), item.getAmount());
      // A full slot returns the caller's own item unchanged.
      if (moved <= 0) {
         return item;
      }

      current.setAmount(current.getAmount() + moved);
      inventory.setItem(slot, current);
      if (moved == item.getAmount()) {
         return null;
      }

      ItemStack rest = item.clone();
      rest.setAmount(item.getAmount() - moved);
      return rest;
   }

   /**
    * Adds amount items; what does not fit is dropped at the inventory's holder. Returns true when
    * not all of them fit.
    */
   public static boolean addToInventory(Inventory inventory, ItemStack item, int amount) {
      boolean dropped = false;
      int left = amount;
      while (left > 0) {
         ItemStack stack = item.clone();
         // Each chunk is at most one stack. Math.max(1, ...) keeps the step positive, so the loop
         // always ends. For an item of max stack 64, an amount of 130 adds 64, then 64, then 2.
         stack.setAmount(Math.min(left, Math.max(1, item.getMaxStackSize())));
         left -= stack.getAmount();

         Collection<ItemStack> rest = inventory.addItem(stack).values();
         if (!rest.isEmpty()) {
            dropped = true;
            // Overflow drops at an entity holder's location, otherwise at the inventory's own.
            // With no location or world nothing is dropped, yet the method still returns true.
            Location location = inventory.getHolder() instanceof Entity ? ((Entity) inventory.getHolder()).getLocation() : inventory.getLocation();
            if (location != null && location.getWorld() != null) {
               for (ItemStack drop : rest) {
                  location.getWorld().dropItemNaturally(location, drop);
               }
            }
         }
      }

      return dropped;
   }

   public static boolean giveStack(PlayerInventory inventory, ItemStack item, int amount) {
      return addToInventory(inventory, item, amount);
   }
}
