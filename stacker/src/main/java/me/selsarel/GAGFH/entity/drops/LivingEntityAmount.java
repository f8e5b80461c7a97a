/*
 * Extends the entity stack for living mobs so that a kill can take one mob off the stack instead
 * of letting the entity die. handleKill compares the incoming kill context with the remembered
 * one, and the first kill only stores it. Once that stored context has drops set, a matching kill
 * lowers the amount, strips the equipment from the stored drops and from the entity, and restores
 * full health.
 */
package me.selsarel.GAGFH.entity.drops;

import java.util.Objects;

import me.selsarel.stacker.settings.StackSettings.DefaultStackSettings;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LivingEntityAmount extends EntityAmount {
    private @Nullable KillDrops killContext;
    private @Nullable EntityDamageEvent.DamageCause damageCause;

    public @Nullable EntityDamageEvent.DamageCause getDamageCause() {
        return damageCause;
    }

    public LivingEntityAmount(@NotNull LivingEntity entity, DefaultStackSettings settings) {
        super(entity, settings);
        this.entity = entity;
    }

    public void setDamageCause(@Nullable EntityDamageEvent.DamageCause damageCause) {
        this.damageCause = damageCause;
    }

    public @Nullable KillDrops getKillContext() {
        return killContext;
    }

    public LivingEntityAmount(@NotNull LivingEntity entity) {
        this(entity, DefaultStackSettings.createDefault());
    }

    public void clearEquipmentDrops() {
        EntityEquipment equipment = getLivingEntity().getEquipment();
        // Armor and both hand items are first taken out of the stored drops by material, then the
        // equipment itself is cleared. Without a kill context only the clear happens.
        if (equipment != null) {
            if (killContext != null) {
                for (ItemStack armor : equipment.getArmorContents()) {
                    killContext.removeDrop(armor);
                }

                killContext.removeDrop(equipment.getItemInMainHand());
                killContext.removeDrop(equipment.getItemInOffHand());
            }

            equipment.clear();
        }
    }

    public @NotNull LivingEntity getLivingEntity() {
        return (LivingEntity) entity;
    }

    @Override
    public void setEntity(LivingEntity entity) {
        super.setEntity(entity);
    }

    public void refreshDrops() {
        clearEquipmentDrops();
    }

    public boolean handleKill(@NotNull KillDrops context) {
        Objects.requireNonNull(context, "Kill context can't be null.");

        int entityAmount = getAmount();
        if (entityAmount < 2) {
            remove(false); // last one of the stack: stop stacking, but keep the entity
            return false;
        }

        // An unset killContext never equals a context, so hasDrops is only reached on a stored
        // value. Example: amount 5 with an equal context that has drops goes to 4, renames and
        // saves through setAmount, and returns true. A context that is not equal, or one without
        // drops, replaces the stored context and returns false.
        if (context.equals(killContext) && killContext.hasDrops()) {
            log("Same kill context. Reduce amount.");

            setAmount(entityAmount - 1);
            refreshDrops();

            // full health
            AttributeInstance healthAttr = this.getLivingEntity().getAttribute(Attribute.GENERIC_MAX_HEALTH);
            // Health is reset to the value of the max health attribute so the surviving mob starts
            // the next kill from full. If the attribute is missing, health is left as it is.
            if (healthAttr != null) {
                this.getLivingEntity().setHealth(healthAttr.getValue());
            }

            return true;
        } else {
            log("Not same kill context or drops aren't set. Eval at death.");
            setKillContext(context);
            return false;
        }
    }

    public void setKillContext(@NotNull KillDrops context) {
        log("Setting kill context.");
        Objects.requireNonNull(context, "Kill context can't be null");
        this.killContext = context;
    }

    @Override
    public @NotNull Entity getEntity() {
        return this.getLivingEntity();
    }
}
