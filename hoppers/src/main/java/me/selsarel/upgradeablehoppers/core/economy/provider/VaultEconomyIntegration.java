/*
 * Passes every call, with the amount unrounded, to the Vault Economy given at construction.
 */
package me.selsarel.upgradeablehoppers.core.economy.provider;

import me.selsarel.upgradeablehoppers.api.framework.economy.EconomyIntegration;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;

/**
 * Pays through the economy plug-in registered with Vault.
 */
public class VaultEconomyIntegration implements EconomyIntegration {
    private final Economy economy;

    public VaultEconomyIntegration(Economy economy) {
        this.economy = economy;
    }

    @Override
    public void give(Player player, double amount) {
        this.economy.depositPlayer(player, amount);
    }

    @Override
    public boolean take(Player player, double amount) {
        // Checks the balance first and then requires the withdrawal to report success, so a
        // provider that refuses the withdrawal still makes this return false.
        return has(player, amount) && this.economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    @Override
    public boolean has(Player player, double amount) {
        return this.economy.has(player, amount);
    }
}
