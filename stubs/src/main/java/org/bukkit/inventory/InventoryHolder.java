// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryHolder): an object with an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
   Inventory getInventory();
}
