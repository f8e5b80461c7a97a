// Stand-in for the Bukkit API (org.bukkit.block.BrewingStand): bottles 0-2, ingredient 3, fuel 4.
package org.bukkit.block;

import org.bukkit.inventory.BrewerInventory;

public interface BrewingStand extends Container {
   @Override
   BrewerInventory getInventory();
}
