/*
 * Adds increment helpers to the amount base, including a capped add that fills a holder up to its
 * limit and returns the overflow.
 */
package me.selsarel.GAGFH.entity;

import me.selsarel.stacker.settings.StackSettings.DefaultStackSettings;

public abstract class AmountHolder<T> extends AmountBase<T> {

    public AmountHolder(DefaultStackSettings settings) {
        super(settings);
    }

    public void addAmount(int amount) {
        if (amount > 0) {
            setAmount(getAmount() + amount);
        }
    }

    // Adds as much as fits into the holder and returns the part that didn't fit.
    public static int addCapped(AmountHolder<?> holder, int amount) {
        int space = holder.getRemainingSpace();
        if (space == 0) {
            return amount;
        }

        // Example: with space 3, an amount of 5 adds 3 and returns 2; with space 5, an amount of 3
        // adds all of it and returns 0.
        if (space >= amount) {
            holder.addAmount(amount);
            return 0;
        } else {
            holder.addAmount(space);
            return amount - space;
        }
    }
}
