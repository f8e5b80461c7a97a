// Stand-in for the Vault economy API (net.milkbowl.vault.economy.EconomyResponse): the outcome of one balance change.
package net.milkbowl.vault.economy;

public class EconomyResponse {

   /**
    * Vault's ResponseType also has NOT_IMPLEMENTED, and its responses carry an amount, a balance
    * and an error message; this stub keeps only the outcome.
    */
   public enum ResponseType {
      SUCCESS,
      FAILURE
   }

   public final ResponseType type;

   public EconomyResponse(ResponseType type) {
      this.type = type;
   }

   public boolean transactionSuccess() {
      return this.type == ResponseType.SUCCESS;
   }
}
