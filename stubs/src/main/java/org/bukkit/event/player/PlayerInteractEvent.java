// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerInteractEvent): a player clicks a block or the air.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
   private static final HandlerList handlers = new HandlerList();
   protected Action action;
   protected Block blockClicked;
   private Result useClickedBlock;
   private Result useItemInHand;
   private final EquipmentSlot hand;

   /**
    * Takes no item or clicked face, unlike Bukkit's constructor, so getItem and getBlockFace are
    * absent here.
    */
   public PlayerInteractEvent(Player who, Action action, Block clickedBlock, EquipmentSlot hand) {
      super(who);
      this.action = action;
      this.blockClicked = clickedBlock;
      this.hand = hand;
      this.useItemInHand = Result.DEFAULT;
      this.useClickedBlock = clickedBlock == null ? Result.DENY : Result.ALLOW;
   }

   public Action getAction() {
      return action;
   }

   public Block getClickedBlock() {
      return blockClicked;
   }

   public EquipmentSlot getHand() {
      return hand;
   }

   public Result useInteractedBlock() {
      return useClickedBlock;
   }

   public void setUseInteractedBlock(Result useInteractedBlock) {
      this.useClickedBlock = useInteractedBlock;
   }

   public Result useItemInHand() {
      return useItemInHand;
   }

   public void setUseItemInHand(Result useItemInHand) {
      this.useItemInHand = useItemInHand;
   }

   @Override
   public boolean isCancelled() {
      return useInteractedBlock() == Result.DENY;
   }

   @Override
   public void setCancelled(boolean cancel) {
      setUseInteractedBlock(cancel ? Result.DENY : useInteractedBlock() == Result.DENY ? Result.DEFAULT : useInteractedBlock());
      setUseItemInHand(cancel ? Result.DENY : useItemInHand() == Result.DENY ? Result.DEFAULT : useItemInHand());
   }

   @Override
   public HandlerList getHandlers() {
      return handlers;
   }

   public static HandlerList getHandlerList() {
      return handlers;
   }
}
