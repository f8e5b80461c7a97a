/*
 * Adapts RoseStacker's stacked item entities to the ItemStackerProvider contract. It takes up to a
 * hopper's worth out of a stack as a plain ItemStack, wraps a stack for later reads and removal,
 * and adds to an existing stack. Every method looks the entity up through the RoseStacker API
 * instance fetched once in the constructor, and treats a missing stack or a stack size of 0 as
 * nothing to take.
 */
package me.selsarel.upgradeablehoppers.transfer.stacking;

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

    @NotNull
    @Override
    public String getName() {
        return "RoseStacker";
    }

    @Override
    public @Nullable ItemStack getItemStack(@NotNull Item item, int hopperStackSize) {
        // Example: a stack of 100 with hopperStackSize 64 is cut to 36 and a 64-item stack is
        // returned; a stack of 20 is set to 0 and all 20 are returned. Null means the entity is
        // not stacked or its stack is empty.
        StackedItem entityStack = api.getStackedItem(item);
        if (entityStack != null) {
            int entityStackSize = entityStack.getStackSize();

            if (entityStackSize != 0) {
                // The entity's own ItemStack is cloned, so the returned stack keeps its type and
                // meta but gets its own amount.
                ItemStack itemStack = item.getItemStack().clone();

                if (entityStackSize > hopperStackSize) {
                    entityStackSize = hopperStackSize;
                    entityStack.setStackSize(entityStack.getStackSize() - entityStackSize);
                } else {
                    entityStack.setStackSize(0);
                }

                itemStack.setAmount(entityStackSize);
                return itemStack;
            }
        }

        return null;
    }

    @Override
    public @Nullable ItemStackWrapper getItemStack(@NotNull Item item) {
        StackedItem entityStack = api.getStackedItem(item);

        // The wrapper holds the StackedItem and reads its size on each call, so amounts reflect
        // changes made after the wrapper was created.
        return entityStack == null ? null : new ItemStackWrapper() {
            @Override
            public int getAmount() {
                return entityStack.getStackSize();
            }

            @Override
            public void remove() {
                entityStack.setStackSize(0);
            }

            @Override
            public boolean isFromStackingPlugin() {
                return true;
            }

            @Override
            public ItemStack removeAmount(int maxHopperAmount) {
                int entityStackSize = getAmount();

                // Splits the same way as the two-argument getItemStack: above maxHopperAmount the
                // stack keeps the rest, otherwise it is emptied and all of it is returned.
                if (entityStackSize != 0) {
                    ItemStack itemStack = item.getItemStack().clone();

                    if (entityStackSize > maxHopperAmount) {
                        entityStackSize = maxHopperAmount;
                        entityStack.setStackSize(entityStack.getStackSize() - maxHopperAmount);
                    } else {
                        entityStack.setStackSize(0);
                        remove();
                    }

                    itemStack.setAmount(entityStackSize);
                    return itemStack;
                }

                // An empty stack yields a stone stack of amount 0 rather than null.
                return new ItemStack(Material.STONE, 0);
            }
        };
    }

    @Override
    public boolean addAmountToItem(@NotNull Item item, int toAdd) {
        StackedItem entityStack = api.getStackedItem(item);

        if (entityStack != null) {
            // Only a non-empty stack is grown; an unknown or empty one returns false and is left
            // unchanged.
            if (entityStack.getStackSize() != 0) {
                entityStack.setStackSize(entityStack.getStackSize() + toAdd);
                return true;
            }
        }

        return false;
    }

}
