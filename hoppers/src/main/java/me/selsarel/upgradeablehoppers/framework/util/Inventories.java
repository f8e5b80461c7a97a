/*
 * Adds a chosen number of an item to an inventory and drops whatever does not fit at the
 * inventory's location.
 */
package me.selsarel.upgradeablehoppers.framework.util;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class Inventories {

    private Inventories() {
    }

    /**
     * Adds the given amount of the item. What does not fit is dropped where the inventory is, when
     * it has a location, and is returned.
     */
    public static Collection<ItemStack> add(Inventory inventory, ItemStack item, int amount) {
        ItemStack stack = item.clone();
        // The item is cloned so the caller's stack keeps its own amount. The amount asked for may
        // differ from the stack's, for example 64 taken from a one-item stack.
        stack.setAmount(amount);

        Collection<ItemStack> leftover = inventory.addItem(stack).values();
        Location location = inventory.getLocation();

        if (location != null && location.getWorld() != null) {
            leftover.forEach(rest -> location.getWorld().dropItem(location, rest));
        }

        return leftover;
    }
}
