/*
 * Always reports enough funds and always succeeds in taking, so purchases go through without
 * touching the player.
 */
package me.selsarel.upgradeablehoppers.core.economy.provider;

import me.selsarel.upgradeablehoppers.api.framework.economy.EconomyIntegration;

import org.bukkit.entity.Player;

/**
 * No economy: everything is free, so nothing is charged and nothing is paid back.
 */
public class NoEconomyIntegration implements EconomyIntegration {

    @Override
    public void give(Player player, double amount) {
        // Nothing was taken, so there is nothing to give.
    }

    @Override
    public boolean take(Player player, double amount) {
        return true;
    }

    @Override
    public boolean has(Player player, double amount) {
        return true;
    }
}
