/*
 * Specialises the entity stack for dropped items. The entity is treated as an Item, and its item
 * stack count follows the stack amount. The fallback name and the matching use the item's material
 * rather than the entity type.
 */
package me.selsarel.GAGFH.entity.drops;

import me.selsarel.stacker.settings.StackSettings.DefaultStackSettings;
import me.selsarel.stacker.PluginMain;
import me.selsarel.upgradeablehoppers.core.util.ItemUtil;

import org.apache.commons.lang.WordUtils;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ItemAmount extends EntityAmount {
    public ItemAmount(@NotNull Entity entity, DefaultStackSettings settings) {
        super(entity, settings);
    }

    public final @NotNull Item getItem() {
        return (Item) entity;
    }

    public ItemAmount(@NotNull Entity entity) {
        super(entity);
    }

    @Override
    public void setAmount(int amount) {
        super.setAmount(amount);
        // Runs after the parent has stored, renamed and saved, then copies the same value onto the
        // dropped item's stack size.
        getItem().getItemStack().setAmount(amount);
    }

    @Override
    public void updateName() {
        entity.setCustomNameVisible(true);

        @Nullable String name = PluginMain.getInstance().getNameProvider().getName(this);
        if (name == null) {
            name = WordUtils.capitalizeFully(getItem().getItemStack().getType().toString().replace("_", " ")) + " " + settings.getAmount() + "x";
        }

        entity.setCustomName(name);
    }

    public static boolean isSimilar(@NotNull ItemStack first, @NotNull ItemStack second) {
        return ItemUtil.isSimilar(first, second);
    }

    public final boolean matches(@NotNull ItemStack item) {
        // A full stack never matches, so callers have to look for another stack once this one
        // reaches the cap.
        return hasSpace() && isSimilar(getItem().getItemStack(), item);
    }

    @Override
    public @NotNull Entity getEntity() {
        return getItem();
    }
}
