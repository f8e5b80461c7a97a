/*
 * Connects hoppers to WildChests chests found at an inventory's location. insertItem hands the
 * item to the chest's addItems and reports success only when nothing is left over. extractItems
 * takes items from the chest's contents under the hopper's TRANSFER_AMOUNT budget and decides each
 * stack with checkItem from the parent class. An inventory whose location has no WildChests chest
 * yields FAILURE on insert and NOT_APPLICABLE on extract.
 */
package me.selsarel.upgradeablehoppers.integration.strategy;

import com.bgsoftware.wildchests.api.WildChestsAPI;
import com.bgsoftware.wildchests.api.objects.chests.Chest;

import java.util.Map;

import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.link.hopper.HopperLink;
import me.selsarel.upgradeablehoppers.integration.strategy.composite.AbstractChestIntegration;
import me.selsarel.upgradeablehoppers.integration.strategy.resolution.InventoryResolution;
import me.selsarel.upgradeablehoppers.transfer.advancedchests.result.TransferResult;
import me.selsarel.upgradeablehoppers.config.hopper.HopperSetting;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class WildChestsIntegration extends AbstractChestIntegration {
    @Override
    public @NotNull TransferResult insertItem(@NotNull HopperLink link, @NotNull ItemStack itemStack) {
        Chest wildChest = WildChestsAPI.getChest(link.inventory.getLocation());

        if (wildChest != null) {
            // addItems returns the leftovers keyed by index, so an empty map means everything fit.
            Map<Integer, ItemStack> left = wildChest.addItems(itemStack);

            if (left.isEmpty()) {
                return TransferResult.SUCCESS;
            } else {
                // Only the first leftover stack is reported in the failure.
                return TransferResult.ofFailure(link, left.values().iterator().next());
            }
        }

        return TransferResult.FAILURE;
    }

    @Override
    public @NotNull String getName() {
        return "WildChests";
    }

    @Override
    public @NotNull InventoryResolution extractItems(@NotNull HopperImpl hopper, @NotNull Inventory inventory) {
        Chest wildChest = WildChestsAPI.getChest(inventory.getLocation());

        if (wildChest != null) {
            int amount = hopper.getSetting(HopperSetting.TRANSFER_AMOUNT).value;

            // Filtered items are skipped; the first other slot that is not empty is handled, because
            // every other case below returns.
            for (ItemStack itemStack : wildChest.getContents()) {
                if (itemStack != null && itemStack.getType() != Material.AIR) {
                    switch (checkItem(hopper, itemStack, amount)) {
                        case CANCEL:
                            return InventoryResolution.FINISHED;
                        case IGNORE:
                            continue;
                        case DELETE:
                            // The whole stack is removed without reaching the hopper, and the pass
                            // ends with the budget unchanged.
                            wildChest.removeItem(itemStack.getAmount(), itemStack);
                            return new InventoryResolution(true, amount);
                        case SUCCESS:
                            boolean delete = true;

                            // For example, with budget 16, a stack of 40 removes 16 from the
                            // chest, sends a copy of 16 and returns 0, while a stack of 10 sends
                            // 10, then removes 10 and returns 6.
                            if (itemStack.getAmount() > amount) {
                                //not enough space
                                wildChest.removeItem(amount, itemStack);
                                // Cloned so that setting the amount does not change the stack
                                // taken from getContents.
                                itemStack = itemStack.clone();
                                itemStack.setAmount(amount);
                                amount = 0; //space full
                                delete = false;
                            } else {
                                amount -= itemStack.getAmount();
                            }

                            // A fresh copy goes to the hopper, keeping it apart from the stack
                            // used for the removal below.
                            hopper.addItem(new ItemStack(itemStack));

                            if (delete) {
                                wildChest.removeItem(itemStack.getAmount(), new ItemStack(itemStack));
                            }

                            return new InventoryResolution(true, amount);
                        default:
                            throw new IllegalStateException("Unhandled response");

                    }
                }
            }

            // Reached when every slot was empty or ignored, so the whole budget is returned.
            return new InventoryResolution(true, amount);
        }

        return InventoryResolution.NOT_APPLICABLE;
    }
}
