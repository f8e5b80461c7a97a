/*
 * Adapts RoseStacker's stacked item entities to the plugin's item-stacker interface, letting
 * hoppers read, take from and add to a stack's size. Each method looks the entity up through the
 * RoseStacker API and works on the stack size it reports rather than on the entity's own ItemStack
 * amount.
 */
package me.selsarel.upgradeablehoppers.integration.stacking;

import dev.rosewood.rosestacker.api.RoseStackerAPI;
import dev.rosewood.rosestacker.stack.StackedItem;

import me.selsarel.upgradeablehoppers.api.stacking.ItemStackWrapper;
import me.selsarel.upgradeablehoppers.api.stacking.ItemStackerProvider;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RoseStackerProvider implements ItemStackerProvider {

    private final RoseStackerAPI api;

    public RoseStackerProvider() {
        this.api = RoseStackerAPI.getInstance();
    }


    @Override
    public @NotNull String getName() {
        return "RoseStacker";
    }

    /**
     * Don't change this item. Amount could be changed when splitting it from a stack
     *
     * @param item   The item from which the amount is taken.
     * @param amount Amount to take from this item
     * @return ItemStack
     */
    @Override
    public @Nullable ItemStack getItemStack(@NotNull Item item, int amount) {
        StackedItem stacked = this.api.getStackedItem(item);

        // Entities RoseStacker does not track give null.
        if (stacked != null) {
            int stack = stacked.getStackSize();
            if (stack == 0) {
                return null;
            }
            // The entity's ItemStack is cloned so only the returned copy carries the taken amount;
            // for a stack of 64 and amount 10 the copy holds 10 and the stack drops to 54, while
            // for a stack of 5 the copy holds 5 and the stack is set to 0.
            ItemStack itemStack = item.getItemStack().clone();
            if (stack > amount) {
                stack = amount;
                stacked.setStackSize(stacked.getStackSize() - stack);
            } else {
                stacked.setStackSize(0);
            }
            itemStack.setAmount(stack);
            return itemStack;
        }
        return null;
    }

    @Override
    public @Nullable ItemStackWrapper getItemStack(@NotNull Item item) {
        StackedItem stacked = this.api.getStackedItem(item);

        // The wrapper keeps the looked-up stack and reads its size on every call, so it reflects
        // changes made after it was created.
        return stacked == null ? null : new ItemStackWrapper() {
            @Override
            public int getAmount() {
                return stacked.getStackSize();
            }

            @Override
            public void remove() {
                stacked.setStackSize(0);
            }

            @Override
            public boolean isFromStackingPlugin() {
                return true;
            }

            @Override
            public ItemStack removeAmount(int amount) {
                int stack = getAmount();
                if (stack == 0) {
                    // An empty stack yields a zero-amount stone stack rather than null.
                    return new ItemStack(Material.STONE, 0);
                }
                ItemStack itemStack = item.getItemStack().clone();
                if (stack > amount) {
                    stack = amount;
                    stacked.setStackSize(stacked.getStackSize() - stack);
                } else {
                    stacked.setStackSize(0);
                    remove();
                }

                itemStack.setAmount(stack);
                return itemStack;
            }
        };
    }

    @Override
    public boolean addAmountToItem(@NotNull Item item, int amount) {
        StackedItem stacked = this.api.getStackedItem(item);

        if (stacked != null) {
            if (stacked.getStackSize() == 0) {
                return false;
            }

            // Stacks already at size zero are refused above, so amounts are only added to a stack
            // that still holds items.
            stacked.setStackSize(stacked.getStackSize() + amount);
            return true;
        }

        return false;
    }
}
