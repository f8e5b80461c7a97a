// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryClickEvent): a player clicks a slot of an open view.
// Its list is shared by CraftItemEvent.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
   private static final HandlerList handlers = new HandlerList();
   private final ClickType click;
   private final InventoryAction action;
   private final SlotType slotType;
   private final int whichSlot;
   private final int rawSlot;
   private ItemStack current;

   public InventoryClickEvent(InventoryView view, SlotType type, int slot, ClickType click, InventoryAction action) {
      super(view);
      this.slotType = type;
      this.rawSlot = slot;
      this.whichSlot = slot == InventoryView.OUTSIDE ? slot : view.convertSlot(slot);
      this.click = click;
      this.action = action;
   }

   public Inventory getClickedInventory() {
      return rawSlot == InventoryView.OUTSIDE ? null : getView().getInventory(rawSlot);
   }

   public ItemStack getCurrentItem() {
      if (slotType == SlotType.OUTSIDE) {
         return current;
      }
      return getView().getItem(rawSlot);
   }

   public void setCurrentItem(ItemStack stack) {
      if (slotType == SlotType.OUTSIDE) {
         current = stack;
      } else {
         getView().setItem(rawSlot, stack);
      }
   }

   /**
    * The raw slot has no getter here, unlike Bukkit's getRawSlot.
    */
   public int getSlot() {
      return whichSlot;
   }

   public InventoryAction getAction() {
      return action;
   }

   public ClickType getClick() {
      return click;
   }

   @Override
   public HandlerList getHandlers() {
      return handlers;
   }

   public static HandlerList getHandlerList() {
      return handlers;
   }
}
