/*
 * Moves items for plain containers. A push hands the item to the link's own transfer, and a pull
 * walks the inventory's pullable slots, asks the chest integration about each stack and moves at
 * most the hopper's transfer amount in total. The slot range mirrors vanilla hoppers for furnaces
 * and brewing stands.
 */
package me.selsarel.upgradeablehoppers.transfer.advancedchests;

import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.config.hopper.HopperSetting;
import me.selsarel.upgradeablehoppers.integration.strategy.composite.AbstractChestIntegration;
import me.selsarel.upgradeablehoppers.integration.strategy.resolution.InventoryResolution;
import me.selsarel.upgradeablehoppers.link.hopper.HopperLink;
import me.selsarel.upgradeablehoppers.transfer.advancedchests.result.TransferResult;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * The global transfer strategy for plain containers. Pushes go through the link's own transfer,
 * pulls take up to the hopper's transfer amount from the inventory's slots in order.
 */
public class HopperTransferHandler {

    @NotNull
    public String getName() {
        return "Default";
    }

    @NotNull
    public TransferResult resolve(@NotNull HopperLink link, @NotNull ItemStack item) {
        // The result wraps whatever the link's transfer returns, with no checks of its own.
        return new TransferResult(link.transfer(item));
    }

    @NotNull
    public InventoryResolution resolve(@NotNull HopperImpl hopper, @NotNull Inventory inventory) {
        // Remaining budget for this pull, lowered by each stack that is taken.
        int amount = hopper.getSetting(HopperSetting.TRANSFER_AMOUNT).value;
        ItemStack[] contents = inventory.getContents();

        // For a 27-slot chest the loop covers slots 0 to 26. A furnace gives slots 2 to 2, and a
        // brewing stand gives 0 to 2.
        for (int slot = firstSlot(inventory); slot <= lastSlot(inventory, contents.length); slot++) {
            ItemStack item = contents[slot];
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }

            // CANCEL ends the pull with the FINISHED resolution. IGNORE skips the slot, and DELETE
            // empties it without moving anything.
            switch (AbstractChestIntegration.checkItem(hopper, item, amount)) {
                case CANCEL:
                    return InventoryResolution.FINISHED;
                case IGNORE:
                    continue;
                case DELETE:
                    inventory.setItem(slot, null);
                    continue;
                case SUCCESS:
                    ItemStack moved = item.clone();
                    // Example: a stack of 64 with a budget of 8 moves 8. If the hopper returns 3
                    // as a leftover, taken is 5, the stack drops to 59, the budget becomes 3, and
                    // the pull stops because there is a leftover.
                    moved.setAmount(Math.min(item.getAmount(), amount));
                    ItemStack left = hopper.addItem(moved);
                    int taken = moved.getAmount() - (left == null ? 0 : left.getAmount());

                    if (taken > 0) {
                        item.setAmount(item.getAmount() - taken);
                        // An emptied slot is set to null rather than left as a zero-amount stack.
                        inventory.setItem(slot, item.getAmount() > 0 ? item : null);
                        amount -= taken;
                    }

                    // A leftover means the hopper is full or the material is cooling down.
                    if (left != null || amount < 1) {
                        return new InventoryResolution(true, amount);
                    }
            }
        }

        // Reached when the slots run out before the budget does, and it reports what is left of
        // the budget.
        return new InventoryResolution(true, amount);
    }

    /**
     * Like a vanilla hopper, only the result slot of a furnace and the bottle slots of a brewing
     * stand are pulled from.
     */
    private static int firstSlot(Inventory inventory) {
        switch (inventory.getType()) {
            case FURNACE:
            case BLAST_FURNACE:
            case SMOKER:
                // Slot 2 of these furnaces is the result slot, so the fuel and input slots are
                // never taken from.
                return 2;
            default:
                return 0;
        }
    }

    private static int lastSlot(Inventory inventory, int size) {
        switch (inventory.getType()) {
            case BREWING:
            case FURNACE:
            case BLAST_FURNACE:
            case SMOKER:
                // Together with a first slot of 0, a brewing stand yields its three bottle slots
                // and leaves out the ingredient and fuel slots.
                return 2;
            default:
                return size - 1;
        }
    }

    @NotNull
    public InventoryResolution transfer(@NotNull HopperImpl hopper, @NotNull Inventory inventory) {
        // Delegates to the inventory resolve, so both entry points behave the same.
        return resolve(hopper, inventory);
    }
}
