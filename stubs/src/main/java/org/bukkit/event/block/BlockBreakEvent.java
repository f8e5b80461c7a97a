// Stand-in for the Bukkit API (org.bukkit.event.block.BlockBreakEvent): a player breaks a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Bukkit's BlockBreakEvent extends BlockExpEvent and carries the experience to drop; this stub has
 * no experience value.
 */
public class BlockBreakEvent extends BlockEvent implements Cancellable {
   private static final HandlerList handlers = new HandlerList();
   private final Player player;
   private boolean dropItems = true;
   private boolean cancel;

   public BlockBreakEvent(Block theBlock, Player player) {
      super(theBlock);
      this.player = player;
   }

   public Player getPlayer() {
      return player;
   }

   public boolean isDropItems() {
      return dropItems;
   }

   public void setDropItems(boolean dropItems) {
      this.dropItems = dropItems;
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
