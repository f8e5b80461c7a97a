// Stand-in for the ShopGUIPlus API (net.brcdev.shopgui.event.ShopPreTransactionEvent): fired before a shop buy or sell.
package net.brcdev.shopgui.event;

import net.brcdev.shopgui.shop.ShopManager;
import net.brcdev.shopgui.shop.item.ShopItem;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ShopPreTransactionEvent extends Event implements Cancellable {

   private static final HandlerList handlers = new HandlerList();
   private final ShopManager.ShopAction shopAction;
   private final ShopItem shopItem;
   private final Player player;
   private final int amount;
   private boolean cancelled;

   public ShopPreTransactionEvent(ShopManager.ShopAction shopAction, ShopItem shopItem, Player player, int amount) {
      this.shopAction = shopAction;
      this.shopItem = shopItem;
      this.player = player;
      this.amount = amount;
   }

   public ShopManager.ShopAction getShopAction() {
      return this.shopAction;
   }

   public ShopItem getShopItem() {
      return this.shopItem;
   }

   public Player getPlayer() {
      return this.player;
   }

   public int getAmount() {
      return this.amount;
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
