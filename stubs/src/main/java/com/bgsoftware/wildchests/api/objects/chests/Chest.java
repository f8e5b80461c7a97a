// Stand-in for the WildChests API (com.bgsoftware.wildchests.api.objects.chests.Chest): a chest whose slots are an array in memory.
package com.bgsoftware.wildchests.api.objects.chests;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class Chest {

   private final ItemStack[] contents;

   public Chest(int size) {
      this.contents = new ItemStack[size];
   }

   public synchronized ItemStack[] getContents() {
      ItemStack[] copy = new ItemStack[this.contents.length];
      for (int i = 0; i < copy.length; i++) {
         copy[i] = this.contents[i] == null ? null : this.contents[i].clone();
      }

      return copy;
   }

   /**
    * Fills similar stacks first, then empty slots. The returned map holds what did not fit, keyed
    * by the index of the argument.
    */
   public synchronized Map<Integer, ItemStack> addItems(ItemStack... items) {
      Map<Integer, ItemStack> leftovers = new HashMap<>();
      for (int index = 0; index < items.length; index++) {
         ItemStack item = items[index];
         if (isEmpty(item)) {
            continue;
         }

         int remaining = item.getAmount();
         int max = item.getMaxStackSize();
         for (int slot = 0; slot < this.contents.length && remaining > 0; slot++) {
            ItemStack current = this.contents[slot];
            if (!isEmpty(current) && current.isSimilar(item) && current.getAmount() < max) {
               int moved = Math.min(remaining, max - current.getAmount());
               current.setAmount(current.getAmount() + moved);
               remaining -= moved;
            }
         }

         for (int slot = 0; slot < this.contents.length && remaining > 0; slot++) {
            if (isEmpty(this.contents[slot])) {
               ItemStack placed = item.clone();
               placed.setAmount(Math.min(remaining, max));
               this.contents[slot] = placed;
               remaining -= placed.getAmount();
            }
         }

         if (remaining > 0) {
            ItemStack leftover = item.clone();
            leftover.setAmount(remaining);
            leftovers.put(index, leftover);
         }
      }

      return leftovers;
   }

   /**
    * Removes up to amount items similar to the given one, from the first slot on.
    */
   public synchronized void removeItem(int amount, ItemStack item) {
      int remaining = amount;
      for (int slot = 0; slot < this.contents.length && remaining > 0; slot++) {
         ItemStack current = this.contents[slot];
         if (!isEmpty(current) && current.isSimilar(item)) {
            int removed = Math.min(remaining, current.getAmount());
            remaining -= removed;
            if (removed == current.getAmount()) {
               this.contents[slot] = null;
            } else {
               current.setAmount(current.getAmount() - removed);
            }
         }
      }
   }

   private static boolean isEmpty(ItemStack item) {
      return item == null || item.getType() == Material.AIR || item.getAmount() < 1;
   }
}
