/*
 * Checks how hopper purchases are paid for in two setups, each made by restarting the server. With
 * a Vault plugin loaded, money comes from the economy balance and prices print as dollars; with
 * Vault off in config.yml and experience on, levels are taken and prices print as experience.
 * restart stops the running server, optionally rewrites the plugin's config.yml, optionally adds a
 * Vault plugin folder, then starts a new server. buyChunkHopper makes one confirmed purchase and
 * reports how many hopper stacks it produced.
 */
package me.selsarel.upgradeablehoppers.core.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.ServerTest;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.UpgradeableHoppersTest;
import net.milkbowl.vault.VaultStandIn;
import net.milkbowl.vault.economy.Economy;
import standin.StandInServer;
import standin.world.PlayerImpl;

class EconomyTest extends ServerTest {

   /** With Vault the hopper is paid from the Vault balance, shown as money; too little money refuses. */
   @Test
   void vaultPaysWhenConfigured() throws Exception {
      restart(null, "name: Vault\nmain: net.milkbowl.vault.VaultStandIn\nversion: \"1.0\"\n");
      PlayerImpl alex = join("Alex");
      Economy vault = ((VaultStandIn) Bukkit.getPluginManager().getPlugin("Vault")).getEconomy();
      // Balance 1500 pays for one chunk hopper at 1000, leaving 500.
      vault.depositPlayer(alex, 1500);
      assertEquals(1, buyChunkHopper(alex));
      assertEquals(500, vault.getBalance(alex));
      assertTrue(alex.getMessages().contains("§aYou got 1 hopper(s) for $1,000.00."));
      // 500 is below the 1000 price, so the second purchase gives nothing and sends the cost in
      // the refusal.
      assertEquals(0, buyChunkHopper(alex));
      assertTrue(alex.getMessages().contains("§cYou can't afford this. Costs: $1,000.00"));
      UpgradeableHoppersTest.assertClean(server);
   }

   /** Vault off and exp on: experience levels pay, and costs read "... experience". */
   @Test
   void experienceLevelsPayWhenVaultIsOff() throws Exception {
      String config = Files.readString(new File(UpgradeableHoppersTest.class.getResource("/config.yml").toURI()).toPath());
      // The replacement must match the shipped text exactly, indentation included; if it does not,
      // the config stays unchanged and Vault stays the payment method.
      restart(config.replace("vault:\n      enabled: true\n    exp:\n      enabled: false", "vault:\n      enabled: false\n    exp:\n      enabled: true"), null);
      PlayerImpl alex = join("Alex");
      // 1200 levels minus the 1000 price leaves 200.
      alex.setLevel(1200);
      assertEquals(1, buyChunkHopper(alex));
      assertEquals(200, alex.getLevel());
      assertTrue(alex.getMessages().contains("§aYou got 1 hopper(s) for 1000 experience."));
   }

   private void restart(String config, String vault) throws Exception {
      server.stop();
      // A null config keeps the file the previous start wrote; a null vault leaves Vault out
      // entirely.
      if (config != null) {
         Files.writeString(new File(folder, "plugins/UpgradeableHoppers/config.yml").toPath(), config);
      }
      // Plugin classes come from the plugin.hoppers system property, or target/classes when it is
      // unset.
      StandInServer next = new StandInServer(folder).addPluginSource(new File(System.getProperty("plugin.hoppers", "target/classes")));
      if (vault != null) {
         File folder = new File(this.folder, "vault");
         folder.mkdirs();
         Files.writeString(new File(folder, "plugin.yml").toPath(), vault);
         next.addPluginSource(folder);
      }
      server = next.start();
      server.tick();
   }

   private int buyChunkHopper(PlayerImpl player) {
      // A limit of 5 keeps the owner limit from blocking the single purchase.
      player.setPermission("uhoppers.hoppers.5", true);
      // Waits until the player's record is loaded; buying before it exists would not test payment.
      UpgradeableHoppersTest.awaitTicks(server, () -> UpgradeableHoppers.getInstance().getDatabase().getPlayer(player.getUniqueId()) != null);
      // The inventory is cleared first so the count covers only this purchase, which is why the
      // second Vault purchase can report 0.
      player.getInventory().clear();
      player.chat("/hoppers get chunk 1 confirm");
      server.tick();
      // all returns one entry per slot holding hoppers, so this counts stacks; one bought hopper
      // is one stack.
      return player.getInventory().all(Material.HOPPER).size();
   }
}
