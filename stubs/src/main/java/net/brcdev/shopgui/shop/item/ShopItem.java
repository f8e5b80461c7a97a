// Stand-in for the ShopGUIPlus API (net.brcdev.shopgui.shop.item.ShopItem): one item offered by a shop.
package net.brcdev.shopgui.shop.item;

import org.bukkit.inventory.ItemStack;

public class ShopItem {

   private final ItemStack item;

   public ShopItem(ItemStack item) {
      this.item = item;
   }

   public ItemStack getItem() {
      return this.item;
   }
}
