// Stand-in for the Bukkit API (org.bukkit.event.block.BlockPlaceEvent): a player places a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends BlockEvent implements Cancellable {
   private static final HandlerList handlers = new HandlerList();
   protected boolean cancel;
   protected boolean canBuild;
   protected ItemStack itemInHand;
   protected Player player;

   /**
    * Bukkit also takes the replaced block state, the block placed against and the hand, and offers
    * setBuild; none of these exist here.
    */
   public BlockPlaceEvent(Block placedBlock, ItemStack itemInHand, Player thePlayer, boolean canBuild) {
      super(placedBlock);
      this.itemInHand = itemInHand;
      this.player = thePlayer;
      this.canBuild = canBuild;
   }

   public Player getPlayer() {
      return player;
   }

   public Block getBlockPlaced() {
      return getBlock();
   }

   public ItemStack getItemInHand() {
      return itemInHand;
   }

   public boolean canBuild() {
      return canBuild;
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
