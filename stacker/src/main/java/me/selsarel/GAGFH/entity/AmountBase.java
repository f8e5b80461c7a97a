/*
 * Base for a stack count held in a DefaultStackSettings object: the amount is read from and
 * written to those settings, and subclasses supply the cap, distance, naming, logging and saving.
 * setAmount ties these steps together by storing the value, refreshing the name and then saving,
 * in that order.
 */
package me.selsarel.GAGFH.entity;

import me.selsarel.stacker.api.AmountInterface;
import me.selsarel.stacker.settings.StackSettings.DefaultStackSettings;
import me.selsarel.upgradeablehoppers.api.framework.blockutil.BlockPosition;

import org.jetbrains.annotations.NotNull;

public abstract class AmountBase<T> implements AmountInterface {
    protected final DefaultStackSettings settings;

    public AmountBase(@NotNull DefaultStackSettings settings) {
        this.settings = settings;
    }

    public final boolean hasSpace() {
        // True only while the amount is strictly below the cap, so a stack at exactly getMaxAmount
        // counts as full.
        return getAmount() < getMaxAmount();
    }

    public abstract void insert(T holder);

    public final int getRemainingSpace() {
        return Math.max(0, getMaxAmount() - getAmount());
    }

    public abstract double getDistance(@NotNull BlockPosition position);

    public abstract int getMaxAmount();

    @Override
    public final int getAmount() {
        return settings.getAmount();
    }

    public abstract void save();

    protected abstract void log(String message);

    public abstract void updateName();

    public void setAmount(int amount) {
        log("Setting amount: " + amount);
        settings.setAmount(amount);
        updateName();
        save();
    }

    public @NotNull DefaultStackSettings getSettings() {
        return settings;
    }
}
