package me.selsarel.upgradeablehoppers.integration.strategy;

import me.selsarel.upgradeablehoppers.cache.BaseHopper;
import me.selsarel.upgradeablehoppers.hopper.storage.link.Pipe;
import me.selsarel.upgradeablehoppers.integration.strategy.resolution.InventoryResolution;
import me.selsarel.upgradeablehoppers.integration.strategy.resolution.ItemResolution;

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
     * @param pipe      Pipe.
     * @param itemStack to be inserted.
     * @return result of the insertion
     */
    @NotNull
    ItemResolution insertItem(@NotNull Pipe pipe, @NotNull ItemStack itemStack);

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
    InventoryResolution extractItems(@NotNull BaseHopper hopper, @NotNull Inventory inventory);
}
