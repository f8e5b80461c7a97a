/*
 * Connects hoppers to AdvancedChests storage: items going into a linked chest-like inventory are
 * handed to the chest's dispenser service, and items coming out are pulled request by request from
 * a dispense session into the hopper until the hopper's transfer amount is used up. Both
 * directions first check the inventory type against the set built at class load, then look up the
 * AdvancedChest at that location, and report failure or an unhandled outcome when either check
 * misses. As a listener, it also deletes the hopper link on a chest's block when AdvancedChests
 * removes that chest.
 */
package me.selsarel.upgradeablehoppers.transfer.advancedchests;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import me.selsarel.upgradeablehoppers.config.hopper.HopperSetting;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.transfer.advancedchests.handler.ContainerHandler;
import me.selsarel.upgradeablehoppers.transfer.advancedchests.result.DispenseOutcome;
import me.selsarel.upgradeablehoppers.transfer.advancedchests.result.TransferResult;
import me.selsarel.upgradeablehoppers.api.events.hopper.link.LinkDeletionEvent;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.block.container.link.HopperLink;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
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

public class AdvancedChestsTransferHandler extends ContainerHandler implements Listener {

    /**
     * Inventory types this handler accepts; the static block below fills it once and it is only
     * read afterwards, so any other type makes insertIntoChest fail and transferFromChest report
     * UNHANDLED.
     */
    private static final Set<InventoryType> chestTypes = new HashSet<>();

    static {
        for (String invTypeName : new String[]{
                "CHEST",
                "BARREL",
                "SHULKER_BOX",
        }) {
            try {
                chestTypes.add(InventoryType.valueOf(invTypeName));
            } catch (IllegalArgumentException ignored) {
            } // types missing in this server version are skipped
        }
    }

    /**
     * MONITOR priority with ignoreCancelled means this runs after other listeners and only for
     * removals that were not cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChestRemove(ChestRemoveEvent event) {
        AdvancedChest chest = event.getChest();
        Location loc = chest.getLocation();
        // Shifting block coordinates right by 4 gives chunk coordinates, e.g. x = 37 gives chunk 2
        // and x = -1 gives chunk -1; when that chunk is not loaded the method returns before
        // touching the block or the link database.
        if (!loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {
            return;
        }

        Block block = chest.getLocation().getBlock();
        HopperLink link = UpgradeableHoppers.getInstance().getDatabase().getLink(block);

        if (link == null) {
            return;
        }


        link.delete(null, LinkDeletionEvent.Reason.PLAYER);
    }

    @Override
    public @NotNull TransferResult insertIntoChest(@NotNull HopperLink link, @NotNull ItemStack item) {
        // The type check comes before the chest lookup, so only chest, barrel and shulker box
        // inventories reach the AdvancedChests API.
        if (!chestTypes.contains(link.inventory.getType())) {
            return TransferResult.FAILURE;
        }

        AdvancedChest chest = AdvancedChestsAPI.getChestManager().getAdvancedChest(link.block.getLocation());
        if (chest == null) {
            return TransferResult.FAILURE;
        }

        // The dispenser service either takes the item or returns false; on false, ofFailure puts
        // the item on the link's cooldown before the result is built.
        boolean result = chest.getChestType().getDispenserService().dispenseItemToChest(chest, item);
        return result ? TransferResult.SUCCESS : TransferResult.ofFailure(link, item);
    }

    @Override
    public @NotNull DispenseOutcome transferFromChest(@NotNull HopperImpl hopper, @NotNull Inventory inventory) {
        InventoryType type = inventory.getType();
        if (!chestTypes.contains(type)) {
            return DispenseOutcome.UNHANDLED;
        }

        Location loc = inventory.getLocation();
        AdvancedChest chest = AdvancedChestsAPI.getChestManager().getAdvancedChest(loc);
        if (chest == null) {
            return DispenseOutcome.UNHANDLED;
        }

        // The hopper's per-transfer budget; it is decremented as items move, and the loop stops
        // once it drops below 1.
        int transferAmount = hopper.getSetting(HopperSetting.TRANSFER_AMOUNT).value;
        // Items leave the chest here only by setting an amount on a request from this session and
        // calling process() on it.
        Iterator<DispenseRequest> iterator = chest.getChestType().getDispenserService().newDispenseSession(chest).iterator();

        while (iterator.hasNext()) {
            // Null entries are skipped.
            DispenseRequest dispenserRequest = iterator.next();
            if (dispenserRequest == null) {
                continue;
            }

            // Works on a clone, so the amount changes below shape the stack given to the hopper
            // without altering the request's own stack.
            ItemStack item = dispenserRequest.getItemStack().clone();
            switch (checkTransfer(hopper, item, transferAmount)) {
                // checkTransfer comes from ContainerHandler; on DELETE the request's full amount
                // is dispensed from the chest, but nothing is added to the hopper and the budget
                // stays the same.
                case DELETE -> {
                    dispenserRequest.setAmountToDispense(dispenserRequest.getItemAmount());
                    dispenserRequest.process();
                }
                // CANCEL ends the whole transfer at once and leaves any later requests untouched.
                case CANCEL -> {
                    return DispenseOutcome.DONE;
                }
                case SUCCESS -> {
                    long totalAmount = dispenserRequest.getItemAmount();

                    Material material = item.getType();
                    int maxStackSize;
                    // For materials that stack to 64, the cap is the remaining budget alone;
                    // otherwise it is the smaller of the budget and the stack size, e.g. a budget
                    // of 64 with ender pearls (16) gives 16.
                    if (material.getMaxStackSize() == 64) {
                        maxStackSize = transferAmount;
                    } else {
                        maxStackSize = Math.min(transferAmount, material.getMaxStackSize());
                    }

                    // Are there more items available,
                    // than the maximum allowed by the transfer amount
                    // or the stack max (e.g. 16 for ender pearl)?
                    if (totalAmount > maxStackSize) {
                        // There are more items than we can give the hopper at once.
                        dispenserRequest.setAmountToDispense(maxStackSize);
                        // Example: 40 pearls with a budget of 64 and a cap of 16 dispenses 16 and
                        // leaves a budget of 48 for the next request, whose cap is recomputed from
                        // that.
                        dispenserRequest.process();
                        item.setAmount(maxStackSize);
                        transferAmount -= maxStackSize;
                    } else {
                        // the whole request is moved to the hopper at once
                        dispenserRequest.setAmountToDispense(totalAmount);
                        dispenserRequest.process();
                        // Example: a request of 30 stone with a budget of 48 has a cap of 48, so
                        // all 30 move and the budget falls to 18.
                        transferAmount -= totalAmount;
                        item.setAmount((int) totalAmount);
                    }

                    // The clone goes into the hopper only after the chest side has been processed,
                    // with its amount set to what was dispensed.
                    hopper.addItem(item);

                }
            }

            // Checked after every request, including DELETE ones that spent nothing.
            if (transferAmount < 1) {
                return DispenseOutcome.DONE;
            }
        }

        // Reached when the session runs out of requests while budget is left; the outcome carries
        // true and the unspent amount.
        return new DispenseOutcome(true, transferAmount);
    }

    @Override
    public @NotNull String getName() {
        return "AdvancedChests";
    }
}
