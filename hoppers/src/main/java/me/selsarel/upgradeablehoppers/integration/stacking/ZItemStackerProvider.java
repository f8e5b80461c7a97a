/*
 * Adapts zItemStacker's tracked item entities to the plugin's item-stacker interface, letting
 * hoppers read, take from and add to a stack's amount. The ItemManager service is resolved once at
 * construction, and every method looks the entity up through it. When a taken amount empties the
 * stack, the backing Bukkit entity is removed instead of being left at zero.
 */
package me.selsarel.upgradeablehoppers.integration.stacking;

import fr.maxlego08.zitemstacker.api.ItemManager;

import java.util.Optional;

import me.selsarel.upgradeablehoppers.api.stacking.ItemStackWrapper;
import me.selsarel.upgradeablehoppers.api.stacking.ItemStackerProvider;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ZItemStackerProvider implements ItemStackerProvider {

    private final ItemManager itemManager;

    public ZItemStackerProvider() {
        this.itemManager = lookupItemManager();
        // Construction fails at once when no ItemManager service is registered, so a provider
        // instance always holds a manager.
        if (this.itemManager == null) {
            throw new IllegalStateException("zItemStacker is not enabled properly.");
        }
    }

    /**
     * Null when no ItemManager service is registered.
     */
    private ItemManager lookupItemManager() {
        RegisteredServiceProvider<ItemManager> rsp = Bukkit.getServer().getServicesManager().getRegistration(ItemManager.class);
        return rsp == null ? null : rsp.getProvider();
    }

    @Override
    public @NotNull String getName() {
        return "zItemStacker";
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
        Optional<fr.maxlego08.zitemstacker.api.Item> optional = this.itemManager.getItem(item);
        // An empty Optional means zItemStacker does not track this entity, and null is returned.
        if (optional.isPresent()) {
            final fr.maxlego08.zitemstacker.api.Item mItem = optional.get();
            int stack = mItem.getAmount();
            if (stack == 0) {
                return null;
            }
            ItemStack itemStack = item.getItemStack().clone();
            // With a stack of 64 and amount 10, the tracked item keeps 54 and the clone gets 10;
            // with a stack of 5, the entity is removed and the clone gets all 5.
            if (stack > amount) {
                mItem.setAmount(stack - amount);
                stack = amount;
            } else {
                mItem.toBukkitEntity().remove();
            }

            itemStack.setAmount(stack);
            return itemStack;
        }

        return null;
    }

    @Override
    public @Nullable ItemStackWrapper getItemStack(@NotNull Item item) {
        Optional<fr.maxlego08.zitemstacker.api.Item> optional = this.itemManager.getItem(item);
        if (!optional.isPresent()) {
            return null;
        }

        // The wrapper holds the looked-up item and reads its amount on every call.
        final fr.maxlego08.zitemstacker.api.Item mItem = optional.get();

        return new ItemStackWrapper() {
            @Override
            public int getAmount() {
                return mItem.getAmount();
            }

            @Override
            public void remove() {
                mItem.toBukkitEntity().remove();
            }

            @Override
            public boolean isFromStackingPlugin() {
                return true;
            }

            @Override
            public ItemStack removeAmount(int amount) {
                int stack = mItem.getAmount();
                if (stack == 0) {
                    // An empty stack yields a zero-amount stone stack instead of null.
                    return new ItemStack(Material.STONE, 0);
                }
                ItemStack itemStack = item.getItemStack().clone();
                if (stack > amount) {
                    mItem.setAmount(stack - amount);
                    stack = amount;
                } else {
                    // Unlike the two-argument getItemStack, this path also sets the tracked amount
                    // to zero before removing the entity.
                    mItem.setAmount(0);
                    remove();
                }

                itemStack.setAmount(stack);
                return itemStack;
            }
        };
    }

    @Override
    public boolean addAmountToItem(@NotNull Item item, int amount) {
        Optional<fr.maxlego08.zitemstacker.api.Item> optional = this.itemManager.getItem(item);
        if (optional.isPresent()) {
            final fr.maxlego08.zitemstacker.api.Item mItem = optional.get();
            // Items already at amount zero are refused and report false, the same as untracked
            // entities.
            if (mItem.getAmount() == 0) {
                return false;
            }

            mItem.setAmount(mItem.getAmount() + amount);
            return true;
        }

        return false;
    }
}
