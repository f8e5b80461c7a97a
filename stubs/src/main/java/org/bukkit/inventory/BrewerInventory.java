// Stand-in for the Bukkit API (org.bukkit.inventory.BrewerInventory): bottles 0-2, ingredient 3, fuel 4.
package org.bukkit.inventory;

import org.bukkit.block.BrewingStand;

public interface BrewerInventory extends Inventory {
   @Override
   BrewingStand getHolder();
}
