/*
 * One dropped item entity with its real amount, which can be removed whole or in part.
 */
package me.selsarel.upgradeablehoppers.api.stacking;

import org.bukkit.inventory.ItemStack;

/**
 * One dropped item entity with its real amount.
 */
public interface ItemStackWrapper {

    int getAmount();

    void remove();

    boolean isFromStackingPlugin();

    ItemStack removeAmount(int maxAmount);
}
