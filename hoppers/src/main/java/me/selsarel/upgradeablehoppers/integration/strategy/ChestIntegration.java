package me.selsarel.upgradeablehoppers.integration.strategy;

import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.integration.strategy.resolution.InventoryResolution;
import me.selsarel.upgradeablehoppers.link.hopper.HopperLink;
import me.selsarel.upgradeablehoppers.transfer.advancedchests.result.TransferResult;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Easy Integration into UpgradeableHopper
 */
public interface ChestIntegration {
    /**
     * Insert an item into the inventory.
     *
     * @param link      Link.
     * @param itemStack to be inserted.
     * @return result of the insertion
     */
    @NotNull
    TransferResult insertItem(@NotNull HopperLink link, @NotNull ItemStack itemStack);

    /**
     * Name of the Integration
     *
     * @return name
     */
    @NotNull
    String getName();

    /**
     * Extract items from the inventory.
     *
     * @param inventory to be extracted from.
     * @param hopper The hopper to extract into.
     * @return result of the extraction
     */
    @NotNull
    InventoryResolution extractItems(@NotNull HopperImpl hopper, @NotNull Inventory inventory);
}
