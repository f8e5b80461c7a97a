// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryMoveItemEvent): a hopper-like move between inventories;
// getItem() is a copy, so changing it does not change what the source loses.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryMoveItemEvent extends Event implements Cancellable {
   private static final HandlerList handlers = new HandlerList();
   private boolean cancel;
   private final Inventory sourceInventory;
   private final Inventory destinationInventory;
   private ItemStack itemStack;
   private final boolean didSourceInitiate;

   public InventoryMoveItemEvent(Inventory sourceInventory, ItemStack itemStack, Inventory destinationInventory, boolean didSourceInitiate) {
      this.sourceInventory = sourceInventory;
      this.itemStack = itemStack;
      this.destinationInventory = destinationInventory;
      this.didSourceInitiate = didSourceInitiate;
   }

   public Inventory getSource() {
      return sourceInventory;
   }

   public ItemStack getItem() {
      return itemStack.clone();
   }

   public void setItem(ItemStack itemStack) {
      if (itemStack == null) {
         throw new IllegalArgumentException("ItemStack cannot be null.  Cancel the event if you want nothing to be transferred.");
      }
      this.itemStack = itemStack.clone();
   }

   public Inventory getDestination() {
      return destinationInventory;
   }

   public Inventory getInitiator() {
      return didSourceInitiate ? sourceInventory : destinationInventory;
   }

   @Override
   public boolean isCancelled() {
      return cancel;
   }

   @Override
   public void setCancelled(boolean cancel) {
      this.cancel = cancel;
   }

   @Override
   public HandlerList getHandlers() {
      return handlers;
   }

   public static HandlerList getHandlerList() {
      return handlers;
   }
}
