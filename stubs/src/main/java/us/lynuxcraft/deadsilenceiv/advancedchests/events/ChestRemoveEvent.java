// Stand-in for the AdvancedChests API (us.lynuxcraft.deadsilenceiv.advancedchests.events.ChestRemoveEvent): fired before an advanced chest is removed.
package us.lynuxcraft.deadsilenceiv.advancedchests.events;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

import us.lynuxcraft.deadsilenceiv.advancedchests.chest.AdvancedChest;

public class ChestRemoveEvent extends Event implements Cancellable {

   private static final HandlerList handlers = new HandlerList();
   private final AdvancedChest chest;
   private boolean cancelled;

   public ChestRemoveEvent(AdvancedChest chest) {
      this.chest = chest;
   }

   public AdvancedChest getChest() {
      return this.chest;
   }

   @Override
   public boolean isCancelled() {
      return this.cancelled;
   }

   @Override
   public void setCancelled(boolean cancel) {
      this.cancelled = cancel;
   }

   @Override
   public HandlerList getHandlers() {
      return handlers;
   }

   public static HandlerList getHandlerList() {
      return handlers;
   }
}
