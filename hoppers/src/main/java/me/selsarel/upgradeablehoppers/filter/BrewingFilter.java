package me.selsarel.upgradeablehoppers.filter;

import java.util.Collection;
import java.util.Map;

import me.selsarel.upgradeablehoppers.core.util.ItemGroups;
import me.selsarel.upgradeablehoppers.core.util.ItemTransferUtil;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.link.hopper.HopperLink;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hopper link that only passes potions, blaze powder and brewing ingredients, and places each kind
 * in its own slot.
 */
public class BrewingFilter extends HopperLink {

    public BrewingFilter(HopperImpl hopper, World world, int x, int y, int z, Material mat, int amount) {
        super(hopper, world, x, y, z, mat, amount);
    }

    public BrewingFilter(HopperImpl hopper, int id, World world, int x, int y, int z, Material mat, Collection<ItemStack> items, boolean whitelist, boolean strict, @Nullable String name, int amount) {
        super(hopper, id, world, x, y, z, mat, items, whitelist, strict, name, amount);
    }

    @Override
    public boolean canTransfer(@NotNull ItemStack item) {
        var type = item.getType();
        // The type check runs first, so the parent's filter rules only see items this link can
        // place.
        return (type == Material.POTION || type == Material.BLAZE_POWDER || ItemGroups.brewingIngredients.contains(type)) && super.canTransfer(item);
    }

    @Override
    @Nullable
    public ItemStack transfer(@NotNull ItemStack item) {
        int toSlot;
        var type = item.getType();
        // potions go into the three bottle slots, ingredients into slot 3, blaze powder into slot 4
        if (type == Material.POTION) {
            int firstEmpty = inventory.firstEmpty();

            // A potion is added only while one of slots 0 to 2 is empty. -1 or a first empty slot
            // of 3 or more means the bottle slots are taken, and the potion comes back.
            if (firstEmpty != -1 && firstEmpty < 3) {
                Map<Integer, ItemStack> leftover = inventory.addItem(item);
                // addItem returns what did not fit. For one stack there is at most one entry,
                // which is handed back as the remainder, or null if everything fit.
                return leftover.isEmpty() ? null : leftover.values().iterator().next();
            } else {
                return item;
            }
        } else if (type == Material.BLAZE_POWDER) {
            toSlot = 4;
        } else if (ItemGroups.brewingIngredients.contains(type)) {
            toSlot = 3;
        } else {
            // Any other type comes back unchanged as the remainder.
            return item;
        }

        return ItemTransferUtil.transfer(inventory, toSlot, item);
    }
}
