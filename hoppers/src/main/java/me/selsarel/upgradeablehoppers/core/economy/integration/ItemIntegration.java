/*
 * Implements the economy interface with a currency item copied at construction, so later changes
 * to the caller's stack do not affect it. has, take and give all work on one-item copies of that
 * template, so inventory items must match it in type and meta to count. Every amount is rounded up
 * to whole items.
 */
package me.selsarel.upgradeablehoppers.core.economy.integration;

import me.selsarel.upgradeablehoppers.api.framework.economy.EconomyIntegration;
import me.selsarel.upgradeablehoppers.core.util.ItemTransferUtil;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Pays with an item: each unit of money is one such item in the player's inventory.
 */
public class ItemIntegration implements EconomyIntegration {
    private final ItemStack item;

    public ItemIntegration(ItemStack item) {
        this.item = item.clone();
    }

    /**
     * The currency item, one of it.
     */
    public ItemStack getItemStack(@Nullable Player player) {
        ItemStack stack = this.item.clone();
        stack.setAmount(1);
        return stack;
    }

    @Override
    public void give(Player player, double amount) {
        // Rounded up as well, so an amount of 0.5 gives one item.
        ItemTransferUtil.addToInventory(player.getInventory(), getItemStack(player), (int) Math.ceil(amount));
    }

    @Override
    public boolean take(Player player, double amount) {
        if (!has(player, amount)) {
            return false;
        }

        ItemStack stack = getItemStack(player);
        // Uses the same rounding as has: 2.1 checks for and removes 3 items, which removeItem may
        // take from several slots.
        stack.setAmount((int) Math.ceil(amount));
        player.getInventory().removeItem(stack);
        return true;
    }

    @Override
    public boolean has(Player player, double amount) {
        return player.getInventory().containsAtLeast(getItemStack(player), (int) Math.ceil(amount));
    }
}
