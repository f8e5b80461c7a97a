/*
 * Connects hoppers to AdvancedChests containers. insertItem pushes items in through the chest
 * type's dispenser service, and extractItems pulls them out through a dispense session.
 * onChestRemove drops the hopper link held at a removed chest's block. The shared chestTypes set
 * limits both transfer directions to chest, barrel and shulker box inventories, and an inventory
 * with no AdvancedChest at its location is passed over. Extraction runs under the hopper's
 * TRANSFER_AMOUNT budget and uses checkItem from the parent class to decide what happens to each
 * stack.
 */
package me.selsarel.upgradeablehoppers.integration.strategy;

import java.util.HashSet;
import java.util.Set;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.events.hopper.link.LinkDeletionEvent;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.link.hopper.HopperLink;
import me.selsarel.upgradeablehoppers.integration.strategy.composite.AbstractChestIntegration;
import me.selsarel.upgradeablehoppers.integration.strategy.resolution.InventoryResolution;
import me.selsarel.upgradeablehoppers.transfer.advancedchests.result.TransferResult;
import me.selsarel.upgradeablehoppers.config.hopper.HopperSetting;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

import us.lynuxcraft.deadsilenceiv.advancedchests.AdvancedChestsAPI;
import us.lynuxcraft.deadsilenceiv.advancedchests.chest.AdvancedChest;
import us.lynuxcraft.deadsilenceiv.advancedchests.events.ChestRemoveEvent;
import us.lynuxcraft.deadsilenceiv.advancedchests.services.chest.dispenser.sessions.requests.DispenseRequest;

public class AdvancedChestsIntegration extends AbstractChestIntegration implements Listener {
    /**
     * Filled once in the static block below, and only holds names that exist in the running
     * server's InventoryType enum.
     */
    private final static Set<InventoryType> chestTypes = new HashSet<>();

    static {
        for (String value : new String[]{"CHEST", "BARREL", "SHULKER_BOX"}) {
            try {
                // valueOf throws IllegalArgumentException for a name the enum lacks, so that name
                // is left out instead of breaking class loading.
                chestTypes.add(InventoryType.valueOf(value));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * MONITOR with ignoreCancelled means this runs last and only for removals that no other
     * listener cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChestRemove(ChestRemoveEvent event) {
        AdvancedChest advancedChest = event.getChest();
        Location location = advancedChest.getLocation();

        // Shifting by 4 turns a block coordinate into a chunk coordinate, so x 37 gives chunk 2
        // and x -1 gives chunk -1; the link lookup runs only when that chunk is loaded.
        if (location.getWorld().isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4)) {
            HopperLink link = UpgradeableHoppers.getInstance().getDatabase().getHopper(advancedChest.getLocation().getBlock());

            if (link != null) {
                link.removeLink(null, LinkDeletionEvent.Reason.PLAYER);
            }
        }
    }

    @Override
    public @NotNull TransferResult insertItem(@NotNull HopperLink link, @NotNull ItemStack itemStack) {
        // Only chest, barrel and shulker box inventories that belong to an AdvancedChest are
        // handled. Everything else gets FAILURE.
        if (chestTypes.contains(link.inventory.getType())) {
            AdvancedChest chest = AdvancedChestsAPI.getChestManager().getAdvancedChest(link.inventory.getLocation());

            if (chest != null) {
                final boolean dispensed = chest.getChestType().getDispenserService().dispenseItemToChest(chest, itemStack);
                // A rejected dispense returns a failure built from the link and the item, not the
                // plain constant.
                return dispensed ? TransferResult.SUCCESS : TransferResult.ofFailure(link, itemStack);
            }
        }

        return TransferResult.FAILURE;
    }

    @Override
    public @NotNull String getName() {
        return "AdvancedChests";
    }

    @Override
    public @NotNull InventoryResolution extractItems(@NotNull HopperImpl hopper, @NotNull Inventory inventory) {
        if (!chestTypes.contains(inventory.getType())) {
            return InventoryResolution.NOT_APPLICABLE;
        }

        AdvancedChest chest = AdvancedChestsAPI.getChestManager().getAdvancedChest(inventory.getLocation());

        if (chest == null) {
            return InventoryResolution.NOT_APPLICABLE;
        }

        // Budget of items this pass may move; each SUCCESS subtracts what it took.
        int amount = hopper.getSetting(HopperSetting.TRANSFER_AMOUNT).value;

        for (DispenseRequest dispenseRequest : chest.getChestType().getDispenserService().newDispenseSession(chest)) {
            if (dispenseRequest == null) {
                continue;
            }

            // The clone lets the amount be changed for the hopper without touching the request's
            // own stack.
            ItemStack itemStack = dispenseRequest.getItemStack().clone();

            switch (checkItem(hopper, itemStack, amount)) {
                // DELETE dispenses the whole request but never adds it to the hopper, so those
                // items simply leave the chest.
                case DELETE:
                    dispenseRequest.setAmountToDispense(dispenseRequest.getItemAmount());
                    dispenseRequest.process();
                    break;
                case CANCEL:
                    return InventoryResolution.FINISHED;
                case SUCCESS:
                    long realAmount = dispenseRequest.getItemAmount();
                    int max = amount;

                    // The take is capped by the budget and, for items that stack below 64, also by
                    // their stack size; a budget of 64 with ender pearls (max 16) gives max 16.
                    if (itemStack.getType().getMaxStackSize() == 64) {
                        max = amount;
                    } else {
                        max = Math.min(amount, itemStack.getType().getMaxStackSize());
                    }

                    // For example, with budget 64, a request of 40 pearls against max 16 dispenses
                    // 16 and leaves budget 48, while a request of 10 dispenses all 10 and leaves
                    // 54.
                    if (realAmount > max) {
                        dispenseRequest.setAmountToDispense(max);
                        dispenseRequest.process();

                        itemStack.setAmount(max);
                        amount -= max;
                    } else {
                        dispenseRequest.setAmountToDispense(realAmount);
                        dispenseRequest.process();

                        amount -= realAmount;
                        // The cast fits in an int because realAmount is at most max on this
                        // branch.
                        itemStack.setAmount((int) realAmount);
                    }

                    hopper.addItem(itemStack);
                    break;
                default:
                    break;
            }

            // Once the budget is spent, the remaining requests in the session are not processed.
            if (amount < 1) {
                return InventoryResolution.FINISHED;
            }
        }

        // Reached when the session runs out first, and carries the budget still unused.
        return new InventoryResolution(true, amount);
    }
}
