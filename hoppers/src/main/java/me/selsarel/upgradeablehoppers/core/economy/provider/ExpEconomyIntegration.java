/*
 * Works on the player's level count, not the experience points within a level. give, take and has
 * all round up, so 2.3 means 3 levels.
 */
package me.selsarel.upgradeablehoppers.core.economy.provider;

import me.selsarel.upgradeablehoppers.api.framework.economy.EconomyIntegration;

import org.bukkit.entity.Player;

/**
 * Pays with experience levels. Amounts are whole levels, rounded up when taken.
 */
public class ExpEconomyIntegration implements EconomyIntegration {

    @Override
    public void give(Player player, double amount) {
        player.setLevel(player.getLevel() + (int) Math.ceil(amount));
    }

    @Override
    public boolean take(Player player, double amount) {
        if (!has(player, amount)) {
            return false;
        }

        // has was checked just before, so the level cannot drop below zero here.
        player.setLevel(player.getLevel() - (int) Math.ceil(amount));
        return true;
    }

    @Override
    public boolean has(Player player, double amount) {
        return player.getLevel() >= Math.ceil(amount);
    }
}
