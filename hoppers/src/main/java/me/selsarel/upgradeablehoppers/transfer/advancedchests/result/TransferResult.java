/*
 * Carries the outcome of putting an item into a container as a success flag and an optional item,
 * with shared constants for the item-free cases and a factory that records a failed item on its
 * link.
 */
package me.selsarel.upgradeablehoppers.transfer.advancedchests.result;

import java.util.Objects;

import me.selsarel.upgradeablehoppers.link.hopper.HopperLink;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TransferResult {

    public final boolean success;
    /**
     * Null in the shared SUCCESS and FAILURE constants; set only through the constructors and
     * ofFailure.
     */
    public final @Nullable ItemStack item;

    /**
     * Starts the link's cooldown for the item before building the result; item must not be null.
     */
    public static TransferResult ofFailure(@NotNull HopperLink link, @NotNull ItemStack item
    ) {
        Objects.requireNonNull(item, "Failure item can't be null");
        link.setCooldown(item);
        return new TransferResult(true, item);
    }

    /**
     * These shared instances carry no item, so callers can reuse them instead of building a result
     * for each transfer.
     */
    public static final TransferResult FAILURE = new TransferResult(false, null);
    public static final TransferResult SUCCESS = new TransferResult(true, null);

    /**
     * The one-argument constructor always sets success to true.
     */
    public TransferResult(@Nullable ItemStack item) {
        this(true, item);
    }

    public TransferResult(boolean success, @Nullable ItemStack item) {
        this.success = success;
        this.item = item;
    }
}
