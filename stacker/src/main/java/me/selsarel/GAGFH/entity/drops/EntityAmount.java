/*
 * Ties a stack count to one Bukkit entity. create picks the subclass by the kind of entity. Every
 * change to the amount updates the entity's custom name and stores the stack through the plugin's
 * storage. The world stack manager registry is kept in step when the entity is swapped or the
 * stack is removed. Amounts below 2 end the stack: it is unregistered, and at zero the entity
 * itself is removed.
 */
package me.selsarel.GAGFH.entity.drops;

import java.util.Objects;
import java.util.UUID;

import me.selsarel.stacker.api.entity.AmountView;
import me.selsarel.stacker.settings.StackSettings.DefaultStackSettings;
import me.selsarel.stacker.PluginMain;
import me.selsarel.GAGFH.entity.AmountHolder;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.util.MathUtil;
import me.selsarel.upgradeablehoppers.api.framework.blockutil.BlockPosition;

import org.apache.commons.lang.WordUtils;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EntityAmount extends AmountHolder<AmountView> implements AmountView {
    /**
     * Static and mutable, so a single cap is shared by every entity, item and living stack at
     * once.
     */
    public static int maxAmount = 150;
    protected boolean removed = false;

    @Override
    public void addAmount(int amount) {
        setAmount(getAmount() + amount);
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    @Override
    public final void save() {
        log("Saving");
        PluginMain.getInstance().getStorage().setStack(this);
    }

    protected Entity entity;

    public EntityAmount(@NotNull Entity entity, DefaultStackSettings settings) {
        super(settings);

        Objects.requireNonNull(entity, "Entity can't be null");
        this.entity = entity;
    }

    public static EntityAmount create(@NotNull Entity entity, DefaultStackSettings settings) {
        // Living entities are checked first, dropped items get the item-aware subclass, and any
        // other entity uses this class.
        if (entity instanceof LivingEntity) {
            return new LivingEntityAmount((LivingEntity) entity, settings);
        } else {
            if (entity.getType() == EntityType.DROPPED_ITEM) {
                return new ItemAmount(entity, settings);
            } else {
                return new EntityAmount(entity, settings);
            }
        }
    }

    public EntityAmount(@NotNull Entity entity) {
        this(entity, new DefaultStackSettings(1));
    }

    @Override
    public double getDistance(@NotNull BlockPosition other) {
        // Only the block X and Z of both positions are used, so a difference in height does not
        // count.
        Location loc = entity.getLocation();
        return MathUtil.distance(loc.getBlockX(), loc.getBlockZ(), other.getX(), other.getZ());
    }

    @Override
    public int getMaxAmount() {
        return maxAmount;
    }

    @Override
    public @NotNull Entity getEntity() {
        return entity;
    }

    public void setEntity(LivingEntity entity) {
        log("Set new entity");
        Objects.requireNonNull(entity, "Entity can't be null");

        // Unregisters the stack from the world stack manager and hides the name on the old entity
        // before the stack is registered again with the new one. The amount and settings carry
        // over unchanged.
        remove(false);

        this.entity = entity;
        PluginMain.getInstance().getWorldStackManager().addStack(this);
    }

    public @NotNull UUID getUniqueId() {
        return entity.getUniqueId();
    }

    @Override
    public void remove(boolean removeEntity) {
        PluginMain.getInstance().getWorldStackManager().removeStack(this);

        if (removeEntity) {
            PluginCore.getScheduler().runTaskAtEntity(entity, () -> entity.remove(), null);
        } else {
            // the entity stays, so hide the stack name
            entity.setCustomNameVisible(false);
            entity.setCustomName(null);
        }
    }

    @Override
    public Location getLocation() {
        return entity.getLocation();
    }

    /**
     * Adds the other's amount to this stack, then removes the other stack together with its
     * entity.
     */
    @Override
    public void insert(AmountView other) {
        // The combined amount is not capped by getMaxAmount; addToStack is the capped variant.
        addAmount(other.getAmount());
        other.remove(true);
    }

    @Override
    public void setAmount(int amount) {
        // Example: an amount of 1 calls remove(false), and 0 or less calls remove(true); neither
        // path stores the amount, renames or saves.
        if (amount < 2) { // one left?
            remove(amount < 1); // none left: remove the entity as well
        } else {
            super.setAmount(amount);
        }
    }

    public static int addToStack(AmountHolder<?> stack, int amount) {
        return addCapped(stack, amount);
    }

    @Override
    protected void log(String message) {
        PluginCore.debug(message + " (Entity: " + getUniqueId().toString() + ")");
    }

    @Override
    public void updateName() {
        entity.setCustomNameVisible(true);

        // When the name provider returns null, the name falls back to the entity type name, for
        // example PIG with amount 3 becomes Pig 3x.
        @Nullable String name = PluginMain.getInstance().getNameProvider().getName(this);
        if (name == null) {
            name =  WordUtils.capitalizeFully(entity.getType().toString().replace("_", " ")) + " " + settings.getAmount() + "x";
        }

        entity.setCustomName(name);
    }
}
