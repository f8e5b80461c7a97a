// Stand-in for the Bukkit API (org.bukkit.block.Furnace): a furnace-like container (input 0, fuel 1, result 2).
package org.bukkit.block;

import org.bukkit.inventory.FurnaceInventory;

public interface Furnace extends Container {
   @Override
   FurnaceInventory getInventory();
}
