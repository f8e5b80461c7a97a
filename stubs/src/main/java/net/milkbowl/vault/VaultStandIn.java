// Stand-in for the Vault plug-in (loaded under the name "Vault"): registers an in-memory Economy service on enable.
package net.milkbowl.vault;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.InMemoryEconomy;

import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class VaultStandIn extends JavaPlugin {

   private final InMemoryEconomy economy = new InMemoryEconomy();

   public InMemoryEconomy getEconomy() {
      return this.economy;
   }

   @Override
   public void onEnable() {
      getServer().getServicesManager().register(Economy.class, this.economy, this, ServicePriority.Normal);
   }
}
