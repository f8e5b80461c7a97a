// Stand-in for the ShopGUIPlus plug-in (loaded under the name "ShopGUIPlus"): fires the pre-transaction event a shop click would fire.
package net.brcdev.shopgui;

import net.brcdev.shopgui.event.ShopPreTransactionEvent;
import net.brcdev.shopgui.shop.ShopManager;
import net.brcdev.shopgui.shop.item.ShopItem;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class ShopGuiPlusStandIn extends JavaPlugin {

   /**
    * True when no listener cancelled the transaction.
    */
   public boolean attemptTransaction(Player player, ShopManager.ShopAction action, ItemStack item, int amount) {
      ShopPreTransactionEvent event = new ShopPreTransactionEvent(action, new ShopItem(item), player, amount);
      getServer().getPluginManager().callEvent(event);
      return !event.isCancelled();
   }
}
