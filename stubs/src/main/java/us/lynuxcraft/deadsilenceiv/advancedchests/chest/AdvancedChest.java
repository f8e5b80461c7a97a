// Stand-in for the AdvancedChests API (us.lynuxcraft.deadsilenceiv.advancedchests.chest.AdvancedChest): a chest holding a count per item kind.
package us.lynuxcraft.deadsilenceiv.advancedchests.chest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class AdvancedChest {

   private final Location location;
   private final ChestType chestType;
   /**
    * Keys are one-item templates; similar stacks share one key.
    */
   private final Map<ItemStack, Long> contents = new LinkedHashMap<>();

   public AdvancedChest(Location location, ChestType chestType) {
      this.location = location.clone();
      this.chestType = chestType;
   }

   public Location getLocation() {
      return this.location.clone();
   }

   public ChestType getChestType() {
      return this.chestType;
   }

   public synchronized long getStoredAmount() {
      long total = 0;
      for (long amount : this.contents.values()) {
         total += amount;
      }

      return total;
   }

   public synchronized long getAmount(ItemStack item) {
      ItemStack key = findKey(item);
      return key == null ? 0 : this.contents.get(key);
   }

   /**
    * False, and nothing stored, when the amount does not fit the chest type's capacity.
    */
   public synchronized boolean add(ItemStack item, long amount) {
      if (amount < 1 || getStoredAmount() + amount > this.chestType.getCapacity()) {
         return false;
      }

      ItemStack key = findKey(item);
      if (key == null) {
         key = item.clone();
         key.setAmount(1);
         this.contents.put(key, amount);
      } else {
         this.contents.put(key, this.contents.get(key) + amount);
      }

      return true;
   }

   /**
    * Returns how many items were taken out.
    */
   public synchronized long remove(ItemStack item, long amount) {
      ItemStack key = findKey(item);
      if (key == null || amount < 1) {
         return 0;
      }

      long stored = this.contents.get(key);
      long removed = Math.min(stored, amount);
      if (removed == stored) {
         this.contents.remove(key);
      } else {
         this.contents.put(key, stored - removed);
      }

      return removed;
   }

   public synchronized List<ItemStack> getItemKinds() {
      List<ItemStack> kinds = new ArrayList<>();
      for (ItemStack key : this.contents.keySet()) {
         kinds.add(key.clone());
      }

      return kinds;
   }

   private ItemStack findKey(ItemStack item) {
      for (ItemStack key : this.contents.keySet()) {
         if (key.isSimilar(item)) {
            return key;
         }
      }

      return null;
   }
}
