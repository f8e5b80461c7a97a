// Stand-in for the Bukkit API (org.bukkit.inventory.DoubleChestInventory): the two halves of a double chest as one inventory.
package org.bukkit.inventory;

import org.bukkit.block.DoubleChest;

public interface DoubleChestInventory extends Inventory {
   Inventory getLeftSide();

   Inventory getRightSide();

   @Override
   DoubleChest getHolder();
}
