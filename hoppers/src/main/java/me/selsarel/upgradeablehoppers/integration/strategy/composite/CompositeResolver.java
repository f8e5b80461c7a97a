/*
 * Chains several chest integrations in front of the default hopper transfer handling, both for
 * inserting an item through a hopper link and for pulling items out of an inventory into a hopper.
 */
package me.selsarel.upgradeablehoppers.integration.strategy.composite;

import java.util.Collection;

import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.link.hopper.HopperLink;
import me.selsarel.upgradeablehoppers.integration.strategy.ChestIntegration;
import me.selsarel.upgradeablehoppers.integration.strategy.resolution.InventoryResolution;
import me.selsarel.upgradeablehoppers.transfer.advancedchests.HopperTransferHandler;
import me.selsarel.upgradeablehoppers.transfer.advancedchests.result.TransferResult;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Tries each integration in collection order and returns the first result that reports success. If
 * none succeeds, the base handler decides, so the collection's order sets priority.
 */
public class CompositeResolver extends HopperTransferHandler {

    /**
     * Stored as passed in, not copied, so later changes to the caller's collection change which
     * integrations are tried; an empty collection sends every call to the base handler.
     */
    private final Collection<? extends ChestIntegration> resolvers;

    public CompositeResolver(Collection<? extends ChestIntegration> resolvers) {
        this.resolvers = resolvers;
    }

    @Override
    public @NotNull String getName() {
        return "Custom";
    }

    @Override
    public @NotNull TransferResult resolve(@NotNull HopperLink link, @NotNull ItemStack item) {
        for (ChestIntegration resolver : this.resolvers) {
            TransferResult result = resolver.insertItem(link, item);
            // Failed results from earlier integrations are dropped; only a successful one is
            // returned.
            if (result.success) return result;
        }

        return super.resolve(link, item);
    }

    @Override
    public @NotNull InventoryResolution resolve(@NotNull HopperImpl hopper, @NotNull Inventory inventory) {
        for (ChestIntegration resolver : this.resolvers) {
            // Same first-success rule as insertion, applied to extraction.
            InventoryResolution result = resolver.extractItems(hopper, inventory);
            if (result.success) return result;
        }

        return super.resolve(hopper, inventory);
    }
}
