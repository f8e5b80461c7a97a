// Stand-in for the Vault economy API (net.milkbowl.vault.economy.Economy): only the members this project calls.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {

   String getName();

   boolean has(OfflinePlayer player, double amount);

   double getBalance(OfflinePlayer player);

   EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

   EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
