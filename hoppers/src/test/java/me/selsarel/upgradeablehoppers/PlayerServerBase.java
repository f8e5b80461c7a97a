/*
 * Player helpers for menu, command and teleport tests. They join an owner who may have 10 hoppers
 * and wait for that owner's data, place a normal hopper, swap in an in-memory economy, and read
 * the open menu's title and lore. settle is the wait used after each action: a tick, up to 2
 * seconds for async tasks, then another tick, so results from async work reach the main thread
 * before asserts.
 */
package me.selsarel.upgradeablehoppers;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;

import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.economy.provider.VaultEconomyIntegration;
import net.milkbowl.vault.economy.InMemoryEconomy;
import standin.world.PlayerImpl;

/**
 * Player actions shared by the menu, command and teleport tests.
 */
public abstract class PlayerServerBase extends ServerTest {

   /** Menus left open would stay the players' open menus on the next server of this JVM. */
   @AfterEach
   void closeMenus() {
      // JUnit runs this class's AfterEach before ServerTest.stopServer, so the server is normally
      // still running here. The check covers tests that stopped the server themselves.
      if (!server.isStopped()) {
         Bukkit.getOnlinePlayers().forEach(Player::closeInventory);
      }
   }

   /** Lets every task of the current tick and the async ones run out. */
   protected void settle() throws InterruptedException {
      server.tick();
      server.awaitAsyncTasks(2000);
      server.tick();
   }

   /** A player who may own hoppers. */
   protected PlayerImpl owner(String name) throws InterruptedException {
      PlayerImpl player = join(name);
      player.setPermission("uhoppers.hoppers.10", true);
      return loaded(player);
   }

   /** Waits until the player's hopper data is loaded, as it is a moment after joining. */
   protected PlayerImpl loaded(PlayerImpl player) throws InterruptedException {
      // Gives up after 200 polls of 10 ms each, about two seconds, and returns the player even if
      // the data never loaded.
      for (int i = 0; i < 200 && UpgradeableHoppers.getInstance().getDatabase().getPlayer(player.getUniqueId()) == null; i++) {
         Thread.sleep(10);
         server.tick();
      }
      settle();
      return player;
   }

   /** The player places a normal hopper at x, 65, z on a stone block. */
   protected Block placeHopper(PlayerImpl player, int x, int z) throws InterruptedException {
      server.dispatchConsoleCommand("hoppers admin give " + player.getName() + " normal 1");
      Block ground = world().getBlockAt(x, 64, z);
      ground.setType(Material.STONE);
      Block placed = player.placeBlock(ground, BlockFace.UP);
      settle();
      // Clears the player's messages, so tests see only the messages that come after the
      // placement.
      player.getMessages().clear();
      return placed;
   }

   protected HopperImpl hopper(Block block) {
      return UpgradeableHoppers.getInstance().getDatabase().getHopper(block.getLocation());
   }

   /** Vault-style money with empty balances, in place of the economy chosen at start. */
   protected InMemoryEconomy money() {
      InMemoryEconomy economy = new InMemoryEconomy();
      // Sets both the plug-in field and the core's economy, so code that reads either one sees the
      // same in-memory balances.
      UpgradeableHoppers.getInstance().economyIntegration = new VaultEconomyIntegration(economy);
      PluginCore.getCore().setEconomy(UpgradeableHoppers.getInstance().economyIntegration);
      return economy;
   }

   protected static String title(PlayerImpl player) {
      return player.getOpenInventory().getTitle();
   }

   protected static String lore(PlayerImpl player, int slot) {
      // String.valueOf prints the lore list, or "null" when the item has no lore.
      return String.valueOf(player.getOpenInventory().getTopInventory().getItem(slot).getItemMeta().getLore());
   }
}
