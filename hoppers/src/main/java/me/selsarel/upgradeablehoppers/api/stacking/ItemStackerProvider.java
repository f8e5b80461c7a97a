/*
 * Hook for stacker plug-ins: reads the real stack behind a dropped item entity, takes part of it,
 * or adds to it.
 */
package me.selsarel.upgradeablehoppers.api.stacking;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads and changes dropped item stacks that a stacker plug-in merged.
 */
public interface ItemStackerProvider {

    @NotNull
    String getName();

    /**
     * Takes up to the given amount from the entity's stack.
     */
    @Nullable
    ItemStack getItemStack(@NotNull Item item, int hopperStackSize);

    /**
     * This overload returns a wrapper rather than an ItemStack, and may give null.
     */
    @Nullable
    ItemStackWrapper getItemStack(@NotNull Item item);

    /**
     * The boolean tells whether the amount was added.
     */
    boolean addAmountToItem(@NotNull Item item, int amount);
}
