// Stand-in for the Bukkit API (org.bukkit.block.Chest): a chest; getInventory() is the double inventory of a double chest.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public interface Chest extends Container {
   Inventory getBlockInventory();
}
