// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryView, an abstract class in 1.20.4): an open screen.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public abstract class InventoryView {
   public static final int OUTSIDE = -999;

   public abstract Inventory getTopInventory();

   public abstract Inventory getBottomInventory();

   public abstract HumanEntity getPlayer();

   public abstract String getTitle();

   public abstract void setTitle(String title);

   /** The top inventory's slots, then the bottom player's 27 storage slots and 9 hot bar slots. */
   public int countSlots() {
      return getTopInventory().getSize() + 36;
   }

   public Inventory getInventory(int rawSlot) {
      // Bukkit returns null only for OUTSIDE and -1, throwing for other bad slots.
      if (rawSlot == OUTSIDE || rawSlot < 0 || rawSlot >= countSlots()) {
         return null;
      }
      return rawSlot < getTopInventory().getSize() ? getTopInventory() : getBottomInventory();
   }

   public int convertSlot(int rawSlot) {
      int topSize = getTopInventory().getSize();
      if (rawSlot < topSize) {
         return rawSlot;
      }
      int slot = rawSlot - topSize;
      return slot >= 27 ? slot - 27 : slot + 9;
   }

   public ItemStack getItem(int rawSlot) {
      Inventory inventory = getInventory(rawSlot);
      return inventory == null ? null : inventory.getItem(convertSlot(rawSlot));
   }

   public void setItem(int rawSlot, ItemStack item) {
      Inventory inventory = getInventory(rawSlot);
      // Bukkit drops an item set outside at the player; this stub ignores it.
      if (inventory != null) {
         inventory.setItem(convertSlot(rawSlot), item);
      }
   }

   public void close() {
      getPlayer().closeInventory();
   }
}
