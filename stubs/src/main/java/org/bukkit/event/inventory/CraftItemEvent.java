// Stand-in for the Bukkit API (org.bukkit.event.inventory.CraftItemEvent): a player takes a crafting result.
package org.bukkit.event.inventory;

import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;

public class CraftItemEvent extends InventoryClickEvent {

   /**
    * Takes no Recipe and has no getRecipe, unlike Bukkit's CraftItemEvent.
    */
   public CraftItemEvent(InventoryView what, SlotType type, int slot, ClickType click, InventoryAction action) {
      super(what, type, slot, click, action);
   }

   @Override
   public CraftingInventory getInventory() {
      return (CraftingInventory) super.getInventory();
   }
}
