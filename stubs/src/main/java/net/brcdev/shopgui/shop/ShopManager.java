// Stand-in for the ShopGUIPlus API (net.brcdev.shopgui.shop.ShopManager): only the transaction kinds.
package net.brcdev.shopgui.shop;

public class ShopManager {

   public enum ShopAction {
      BUY,
      SELL,
      SELL_ALL
   }
}
