/*
 * Lets a hopper take items from a WildStacker drop, where the entity's stack amount, not its
 * ItemStack amount, says how many items it holds. Every method looks up the entity's StackedItem
 * through WildStackerAPI and then reads or changes that stack amount. Taking items lowers the
 * stack amount and returns a clone of the entity's ItemStack set to the amount taken. The
 * wrapper's removeAmount calls getItemStack(Item, int), so both ways of taking items split the
 * stack the same way.
 */
package me.selsarel.upgradeablehoppers.transfer.stacking;

import com.bgsoftware.wildstacker.api.WildStackerAPI;
import com.bgsoftware.wildstacker.api.objects.StackedItem;

import me.selsarel.upgradeablehoppers.api.stacking.ItemStackWrapper;
import me.selsarel.upgradeablehoppers.api.stacking.ItemStackerProvider;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Bridge to WildStacker, where one dropped item entity can stand for a stack amount larger than
 * its ItemStack amount.
 */
public class WildStackerProvider implements ItemStackerProvider {

    @NotNull
    @Override
    public String getName() {
        return "WildStacker";
    }

    /**
     * Splits off at most hopperStackSize items; null when the stack is already empty.
     */
    @Override
    public @Nullable ItemStack getItemStack(@NotNull Item item, int hopperStackSize) {
        StackedItem entityStack = WildStackerAPI.getStackedItem(item);
        int entityStackSize = entityStack.getStackAmount();

        if (entityStackSize != 0) {
            // Clone so the entity's own ItemStack is never changed.
            ItemStack itemStack = item.getItemStack().clone();

            // For example, a stack of 200 and a hopper size of 64 leave 136 on the entity and
            // return 64, while a stack of 40 is taken whole and returns 40.
            if (entityStackSize > hopperStackSize) {
                entityStack.setStackAmount(entityStackSize - hopperStackSize, true);
                entityStackSize = hopperStackSize;
            } else {
                entityStack.setStackAmount(0, true);
            }

            itemStack.setAmount(entityStackSize);
            return itemStack;
        }

        return null;
    }

    @Override
    public @Nullable ItemStackWrapper getItemStack(@NotNull Item item) {
        StackedItem entityStack = WildStackerAPI.getStackedItem(item);

        // The wrapper holds the StackedItem and not an amount, so getAmount reads the live count
        // again after each removeAmount.
        return new ItemStackWrapper() {
            @Override
            public int getAmount() {
                return entityStack.getStackAmount();
            }

            @Override
            public void remove() {
                entityStack.setStackAmount(0, true);
            }

            @Override
            public boolean isFromStackingPlugin() {
                return true;
            }

            @Override
            public ItemStack removeAmount(int maxHopperAmount) {
                ItemStack itemStack = getItemStack(item, maxHopperAmount);

                // An empty stack yields an amount-0 STONE stack instead of null.
                return itemStack != null ? itemStack : new ItemStack(Material.STONE, 0);
            }
        };
    }

    @Override
    public boolean addAmountToItem(@NotNull Item item, int toAdd) {
        StackedItem entityStack = WildStackerAPI.getStackedItem(item);

        // Only a non-empty stack is grown; false tells the caller nothing was added.
        if (entityStack.getStackAmount() != 0) {
            entityStack.setStackAmount(entityStack.getStackAmount() + toAdd, true);
            return true;
        }

        return false;
    }
}
