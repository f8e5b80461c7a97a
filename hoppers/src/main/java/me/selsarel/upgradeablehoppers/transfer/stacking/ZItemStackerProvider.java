/*
 * Implements the same stacking contract against zItemStacker, whose ItemManager is fetched from
 * Bukkit's services manager when the provider is built. The constructor throws when no manager is
 * registered, so every method can use it without a null check. Taking items splits a stacked
 * entity's amount against the hopper's stack size. The excess stays on the entity, and when the
 * hopper can take the whole stack the underlying Bukkit entity is removed rather than left at
 * zero.
 */
package me.selsarel.upgradeablehoppers.transfer.stacking;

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

    /**
     * Set once in the constructor and never null afterwards, because construction fails otherwise.
     */
    private final ItemManager itemManager;

    public ZItemStackerProvider() {
        this.itemManager = lookupItemManager();
        if (this.itemManager == null) {
            throw new IllegalStateException("zItemStacker is not enabled properly.");
        }
    }

    @NotNull
    @Override
    public String getName() {
        return "zItemStacker";
    }

    @Override
    public @Nullable ItemStack getItemStack(@NotNull Item entity, int hopperStackSize) {
        // An empty Optional means zItemStacker does not track this entity, which makes the method
        // return null below.
        Optional<fr.maxlego08.zitemstacker.api.Item> optional = itemManager.getItem(entity);
        if (optional.isPresent()) {
            fr.maxlego08.zitemstacker.api.Item baseItem = optional.get();

            int entityStackSize = baseItem.getAmount();
            if (entityStackSize != 0) {
                ItemStack itemStack = entity.getItemStack().clone();

                // Example: an amount of 100 with hopperStackSize 64 sets the entity to 36 and
                // returns 64; an amount of 40 removes the entity and returns all 40.
                if (entityStackSize > hopperStackSize) {
                    baseItem.setAmount(entityStackSize - hopperStackSize);
                    entityStackSize = hopperStackSize;
                } else {
                    // Removes the Bukkit entity outright instead of setting its amount to 0.
                    baseItem.toBukkitEntity().remove();
                }

                itemStack.setAmount(entityStackSize);
                return itemStack;
            }
        }

        return null;
    }

    @Override
    public @Nullable ItemStackWrapper getItemStack(@NotNull Item entity) {
        Optional<fr.maxlego08.zitemstacker.api.Item> optional = itemManager.getItem(entity);

        if (!optional.isPresent()) {
            return null;
        }

        fr.maxlego08.zitemstacker.api.Item baseItem = optional.get();

        // The wrapper keeps the looked-up item and reads its amount afresh on each call.
        return new ItemStackWrapper() {
            @Override
            public int getAmount() {
                return baseItem.getAmount();
            }

            @Override
            public void remove() {
                baseItem.toBukkitEntity().remove();
            }

            @Override
            public boolean isFromStackingPlugin() {
                return true;
            }

            @Override
            public ItemStack removeAmount(int hopperStackSize) {
                int entityStackSize = baseItem.getAmount();
                if (entityStackSize != 0) {
                    ItemStack itemStack = entity.getItemStack().clone();

                    if (entityStackSize > hopperStackSize) {
                        baseItem.setAmount(entityStackSize - hopperStackSize);
                        entityStackSize = hopperStackSize;
                    } else {
                        // The amount is zeroed before the entity is removed, whereas the
                        // two-argument getItemStack only removes the entity.
                        baseItem.setAmount(0);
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
    public boolean addAmountToItem(@NotNull Item entity, int toAdd) {
        Optional<fr.maxlego08.zitemstacker.api.Item> optional = itemManager.getItem(entity);
        if (optional.isPresent()) {
            fr.maxlego08.zitemstacker.api.Item baseItem = optional.get();

            // Only a tracked, non-empty stack is grown; otherwise false is returned and nothing
            // changes.
            if (baseItem.getAmount() != 0) {
                baseItem.setAmount(baseItem.getAmount() + toAdd);
                return true;
            }
        }

        return false;
    }

    @SuppressWarnings({"unchecked", "SuspiciousMethodCalls"})
    private <T> T lookupItemManager() {
        RegisteredServiceProvider<?> registration = Bukkit.getServer().getServicesManager().getRegistration(ItemManager.class);
        if (registration == null) {
            return null;
        }

        return (T) registration.getProvider();
    }
}
