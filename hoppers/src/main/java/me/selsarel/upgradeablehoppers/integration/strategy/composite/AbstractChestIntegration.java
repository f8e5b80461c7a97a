/*
 * Sorts one item that a container offers to a hopper into cancel, ignore, delete or success,
 * measured against a remaining transfer budget, for chest integrations to act on.
 */
package me.selsarel.upgradeablehoppers.integration.strategy.composite;

import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.integration.strategy.ChestIntegration;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Base of the chest plug-in integrations: decides what happens to one item a container offers to
 * a hopper.
 */
public abstract class AbstractChestIntegration implements ChestIntegration {

    public enum ItemCheck {
        /**
         * The hopper takes nothing more in this pass.
         */
        CANCEL,
        /**
         * The item stays in the container.
         */
        IGNORE,
        /**
         * The item is filtered out and the hopper voids filtered items.
         */
        DELETE,
        /**
         * The hopper has room for at least one of the item and takes it.
         */
        SUCCESS
    }

    /**
     * Filtered items are voided only when the hopper deletes filtered items, and otherwise left
     * where they are. A hopper without room for the item ends the pass.
     */
    public static @NotNull ItemCheck checkItem(@NotNull HopperImpl hopper, @NotNull ItemStack item, int budget) {
        // The checks run in order: budget, then filter, then space, so a filtered item with budget
        // 0 still gives CANCEL.
        if (budget < 1) {
            return ItemCheck.CANCEL;
        }

        if (!hopper.canTransfer(item)) {
            return hopper.isFilterDeleting() ? ItemCheck.DELETE : ItemCheck.IGNORE;
        }

        // Space is asked for at most the budget; a stack of 64 with budget 8 asks for 8.
        if (hopper.getAvailableSpace(item, Math.min(item.getAmount(), budget)) < 1) {
            return ItemCheck.CANCEL;
        }

        return ItemCheck.SUCCESS;
    }
}
