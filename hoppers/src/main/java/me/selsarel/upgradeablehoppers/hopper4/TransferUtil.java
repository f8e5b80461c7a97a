/*
 * Moves items from an upgradeable hopper into a linked target, up to a requested count.
 * transferItems walks the hopper's first five storage slots, and transferStack moves as much of
 * one slot as fits, removing from the hopper only what the target took. Linked hopper targets can
 * be queued into the caller's refresh set. getTransferableContents gives the slots that can be
 * taken out of an inventory.
 */
package me.selsarel.upgradeablehoppers.hopper4;

import java.util.Set;

import me.selsarel.upgradeablehoppers.cache.BaseHopper;
import me.selsarel.upgradeablehoppers.cache.Refreshable;
import me.selsarel.upgradeablehoppers.link.hopper.HopperLink;
import me.selsarel.upgradeablehoppers.option.Options;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class TransferUtil {

	public static int transferItems(BaseHopper hopper, HopperLink linked, int requestedAmount, Set<Refreshable> toRefresh) {
		// An unloaded link moves nothing and returns 0.
		if (!linked.isLoaded()) {
			return 0;
		}

		ItemStack[] contents = hopper.getInventory().getStorageContents();
		int amount = 0;
		// Decided once before any items move, so the emptiness check sees the target's contents
		// before this transfer.
		boolean refreshTarget = Options.refreshTargets && (Options.refreshAlways || linked.isInventoryEmpty());

		// Walks the five hopper slots and stops early once the requested amount is used up.
		for (int slot = 0; slot < 5; slot++) {
			if (requestedAmount <= 0) {
				break;
			}

			ItemStack item = contents[slot];

			if (item == null || !linked.canTransfer(item)) {
				continue;
			}

			int transferred = transferStack(hopper, linked, item, requestedAmount);

			if (transferred != -1) {
				amount += transferred;
				requestedAmount -= transferred;

				if (refreshTarget && linked.inventory.getType() == InventoryType.HOPPER) {
					toRefresh.add(linked);
				}
			}
		}

		return amount;
	}

	private static int transferStack(BaseHopper hopper, HopperLink target, ItemStack stack, int requestedAmount) {
		ItemStack toMove = stack.clone();
		// Example: requested 10 from a stack of 64 offers 10; a stack of 3 offers all 3.
		toMove.setAmount(Math.min(requestedAmount, stack.getAmount()));

		int amount = toMove.getAmount();
		ItemStack toRemove = toMove.clone();

		@Nullable ItemStack leftover = target.addItem(toMove);
		if (leftover == null) {
			hopper.removeItem(toRemove);
			return amount;
		}

		// only part of the stack fit into the target
		int transferred = amount - leftover.getAmount();
		if (transferred == 0) {
			return 0;
		}

		leftover.setAmount(transferred);
		hopper.removeItem(leftover);
		return transferred;
	}

	public static ItemStack[] getTransferableContents(Inventory inventory) {
		return switch (inventory.getType()) {
			// From a furnace or blast furnace only the result slot is offered.
			case FURNACE, BLAST_FURNACE -> new ItemStack[]{((FurnaceInventory) inventory).getResult()};

			default -> inventory.getStorageContents();
		};
	}

}
