/*
 * Moves items from a hopper into a linked inventory, and picks which slots of a source inventory
 * may be pulled from. transferItems walks the hopper's first five storage slots in order and hands
 * each stack the link accepts to transferStack. It subtracts what moved from a shared amount
 * budget. transferStack adds a clipped copy to the link and removes from the hopper only the count
 * that actually landed.
 */
package me.selsarel.upgradeablehoppers.WAGHG;

import java.util.Set;

import me.selsarel.upgradeablehoppers.cache.Refreshable;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.link.hopper.HopperLink;
import me.selsarel.upgradeablehoppers.task.HopperTransferTask;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class InventoryTransfer {

    public static int transferItems(HopperImpl hopper, HopperLink link, int amount, Set<Refreshable> changed) {
        if (!link.isLoaded()) {
            return 0;
        }

        ItemStack[] contents = hopper.getHopperInventory().getStorageContents();
        int transferred = 0;
        // Computed once before any move, so the link's emptiness is judged as it was at the start
        // of the pass. Links are marked changed only when block-state updates are enabled.
        boolean updateHopper = HopperTransferTask.updateBlockStates && (HopperTransferTask.verbose || link.isInventoryEmpty());

        // only the first five slots are moved
        for (int i = 0; i < 5 && amount > 0; i++) {
            ItemStack item = contents[i];
            if (item == null) continue;
            if (!link.canTransfer(item)) {
                continue;
            }

            // Example: with amount 10 and a 64-stack where only 7 fit, movedCount is 7, leaving a
            // budget of 3 for the next slot.
            int movedCount = transferStack(hopper, link, item, amount);
            if (movedCount == -1) continue;

            transferred += movedCount;
            amount -= movedCount;

            if (updateHopper && link.inventory.getType() == InventoryType.HOPPER) {
                changed.add(link);
            }
        }

        return transferred;
    }

    private static int transferStack(HopperImpl hopper, HopperLink link, ItemStack original, int maxAmount) {
        // Cloned so that clipping the amount does not touch the stack held in the hopper's
        // contents array.
        ItemStack toMove = original.clone();
        toMove.setAmount(Math.min(maxAmount, original.getAmount()));

        int toMoveAmount = toMove.getAmount();
        // A second copy keeps the requested count for removal, whatever addItem does to toMove.
        ItemStack toRemove = toMove.clone();

        @Nullable ItemStack failedToMove = link.addItem(toMove);
        if (failedToMove == null) { // successfully moved everything
            hopper.removeItem(toRemove);
            return toMoveAmount;
        }

        // Example: 10 requested with 3 left over gives 7 moved, and exactly 7 are taken from the
        // hopper.
        int movedAmount = toMoveAmount - failedToMove.getAmount();
        if (movedAmount == 0) return 0;

        // The leftover stack is reused as the removal template, with its amount reset to the
        // number that was moved.
        failedToMove.setAmount(movedAmount);
        hopper.removeItem(failedToMove);

        return movedAmount;
    }

    public static ItemStack[] getSourceContents(Inventory inventory) {
        switch (inventory.getType()) {
            // Furnace and blast furnace inventories expose only their result slot, so their input
            // and fuel are never offered as source items.
            case FURNACE: {
                return new ItemStack[]{((FurnaceInventory) inventory).getResult()};
            }

            case BLAST_FURNACE: {
                return new ItemStack[]{((FurnaceInventory) inventory).getResult()};
            }

            default: {
                return inventory.getStorageContents();
            }
        }
    }
}
