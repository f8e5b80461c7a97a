// Stand-in for the Bukkit API (org.bukkit.entity.HumanEntity): a player body with an inventory and an open screen.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, InventoryHolder {
   String getName();

   PlayerInventory getInventory();

   InventoryView getOpenInventory();

   InventoryView openInventory(Inventory inventory);

   void closeInventory();

   ItemStack getItemOnCursor();

   GameMode getGameMode();

   void setGameMode(GameMode mode);
}
