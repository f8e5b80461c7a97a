// Stand-in for the Bukkit API (org.bukkit.inventory.FurnaceInventory): slot 0 input, 1 fuel, 2 result.
package org.bukkit.inventory;

import org.bukkit.block.Furnace;

public interface FurnaceInventory extends Inventory {
   ItemStack getResult();

   @Override
   Furnace getHolder();
}
