/*
 * Runs the plugin beside ShopGUIPlus and tries transactions through attemptTransaction, before and
 * after Alex gets an upgradeable hopper item by console command. Selling plain hoppers works at
 * first and is refused afterwards, while selling other items and buying hoppers still succeed.
 */
package me.selsarel.upgradeablehoppers.transfer.shop;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.PluginsServerTest;
import net.brcdev.shopgui.ShopGuiPlusStandIn;
import net.brcdev.shopgui.shop.ShopManager.ShopAction;
import standin.world.PlayerImpl;

/**
 * J75: while a player holds an upgradeable hopper item, hoppers cannot be sold to the shop; buying is unaffected.
 */
class ShopHopperGuardTest extends PluginsServerTest {

   @Override
   protected String[] standIns() {
      return new String[]{"shopguiplus"};
   }

   @Test
   void sellingHoppersIsRefusedWhileHoldingAnUpgradeableHopper() {
      server.tick();
      ShopGuiPlusStandIn shop = (ShopGuiPlusStandIn) Bukkit.getPluginManager().getPlugin("ShopGUIPlus");
      PlayerImpl player = join("Alex");
      // Five plain hoppers in the inventory make the first sale possible, so its success shows no
      // guard is active yet.
      player.getInventory().addItem(new ItemStack(Material.HOPPER, 5));
      assertTrue(shop.attemptTransaction(player, ShopAction.SELL, new ItemStack(Material.HOPPER), 5));

      // The following tick lets the give command place the upgradeable hopper item in Alex's
      // inventory.
      server.dispatchConsoleCommand("hoppers admin give Alex normal 1");
      server.tick();
      assertFalse(shop.attemptTransaction(player, ShopAction.SELL, new ItemStack(Material.HOPPER), 5));
      // Only hopper sales are refused; selling dirt still succeeds.
      assertTrue(shop.attemptTransaction(player, ShopAction.SELL, new ItemStack(Material.DIRT), 5));
      assertTrue(shop.attemptTransaction(player, ShopAction.BUY, new ItemStack(Material.HOPPER), 5));
   }
}
