/*
 * Money hook for players: give pays out, while take and has answer with a boolean.
 */
package me.selsarel.upgradeablehoppers.api.framework.economy;

import org.bukkit.entity.Player;

/**
 * Charges and pays players for upgrades, items and teleports.
 */
public interface EconomyIntegration {

    void give(Player player, double amount);

    boolean take(Player player, double amount);

    boolean has(Player player, double amount);
}
