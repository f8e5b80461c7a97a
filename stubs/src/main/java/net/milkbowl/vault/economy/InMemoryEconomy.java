// Stand-in for a Vault economy provider: balances kept in memory per player, each starting at 0.
package net.milkbowl.vault.economy;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.OfflinePlayer;

public class InMemoryEconomy implements Economy {

   private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

   @Override
   public String getName() {
      return "InMemoryEconomy";
   }

   @Override
   public boolean has(OfflinePlayer player, double amount) {
      return getBalance(player) >= amount;
   }

   @Override
   public double getBalance(OfflinePlayer player) {
      return this.balances.getOrDefault(player.getUniqueId(), 0.0D);
   }

   @Override
   public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
      if (amount < 0.0D) {
         return new EconomyResponse(EconomyResponse.ResponseType.FAILURE);
      }

      synchronized (this.balances) {
         double balance = getBalance(player);
         if (balance < amount) {
            return new EconomyResponse(EconomyResponse.ResponseType.FAILURE);
         }

         this.balances.put(player.getUniqueId(), balance - amount);
         return new EconomyResponse(EconomyResponse.ResponseType.SUCCESS);
      }
   }

   @Override
   public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
      if (amount < 0.0D) {
         return new EconomyResponse(EconomyResponse.ResponseType.FAILURE);
      }

      synchronized (this.balances) {
         this.balances.put(player.getUniqueId(), getBalance(player) + amount);
         return new EconomyResponse(EconomyResponse.ResponseType.SUCCESS);
      }
   }
}
