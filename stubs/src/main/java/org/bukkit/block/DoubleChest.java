// Stand-in for the Bukkit API (org.bukkit.block.DoubleChest): the holder of a double chest's inventory.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class DoubleChest implements InventoryHolder {
   private final DoubleChestInventory inventory;

   public DoubleChest(DoubleChestInventory inventory) {
      this.inventory = inventory;
   }

   @Override
   public Inventory getInventory() {
      return inventory;
   }

   public Location getLocation() {
      return inventory.getLocation();
   }
}
