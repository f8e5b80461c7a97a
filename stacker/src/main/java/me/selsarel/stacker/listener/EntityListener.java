/*
 * Entity event handlers that keep a stacked mob alive as a stack. Lethal damage records its cause
 * and may let the stack absorb a repeated kill. A death either ends the stack or shrinks it by one
 * and moves it onto a fresh spawn. Knockback can be replaced by plain damage, and teleports move
 * the stack between world registries. Bukkit fires the damage event before the death event for the
 * same hit, so the cause and kill context set in onEntityDamage are what onEntityDeath reads.
 */
package me.selsarel.stacker.listener;

import java.util.ArrayList;

import me.selsarel.stacker.PluginMain;
import me.selsarel.GAGFH.entity.drops.EntityAmount;
import me.selsarel.GAGFH.entity.drops.KillDrops;
import me.selsarel.GAGFH.entity.drops.LivingEntityAmount;
import me.selsarel.stacker.entity.world.StackedEntityWorld;
import me.selsarel.stacker.settings.EntityStackSettings;
import me.selsarel.stacker.spawn.EntitySpawner;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTeleportEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

public class EntityListener extends ListenerBase implements Listener {

  /**
   * While true, onEntityDeath returns at once.
   */
  private boolean skipDeathHandling;

  @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
  public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
    Entity entity = event.getEntity();
    EntityStackSettings settings = PluginMain.getInstance().getEntitySettings();

    // With knockback turned off, a hit on a living stack is cancelled. Its final damage is then
    // applied directly to the entity, without the attacker as the source.
    if (!settings.getBoolean("entity.knockback")) {
      EntityAmount stack = stackManager.getStack(entity, true);
      if (stack instanceof LivingEntityAmount) {
        event.setCancelled(true);
        ((LivingEntityAmount) stack).getLivingEntity().damage(event.getFinalDamage());
      }
    }
  }

  /*

  Calls on entity death to spawn the remaining amount.
  The stack moves to the newly spawned entity.
   */
  @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
  public void onEntityDeath(EntityDeathEvent event) {
    if (skipDeathHandling) {
      return;
    }

    LivingEntity entity = event.getEntity();
    // The cast expects any stack found for a living entity to be a LivingEntityAmount.
    LivingEntityAmount stack = (LivingEntityAmount) stackManager.getStack(entity, true);

    if (stack != null) {
      int amount = stack.getAmount();
      // The drops of this death are kept, so a later kill the stack absorbs drops them again.
      KillDrops context = stack.getKillContext();
      if (context != null) {
        context.setDrops(new ArrayList<>(event.getDrops()), event.getDroppedExp());
      }

      // spawn new stack if needed
      if (amount <= 1 || stack.getDamageCause() == EntityDamageEvent.DamageCause.VOID) {
        stack.remove(true);
      } else {
        // The count drops before the replacement spawns, so the stack already shows the new amount
        // if spawning fails.
        stack.setAmount(amount - 1);
        Entity spawn = EntitySpawner.spawnEntityWithReason(
            entity.getType(),
            entity.getLocation(),
            CreatureSpawnEvent.SpawnReason.CUSTOM);

        if (spawn == null) {
          // A failed spawn returns null, so the stack is removed with false passed instead of
          // true.
          stack.remove(false);
        } else if (amount > 2) {
          stack.setEntity((LivingEntity) spawn);
          stack.refreshDrops();
        }
      }
    }
  }

  @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
  public void onEntityDamage(EntityDamageEvent event) {
    // The result is null unless this hit kills a stacked living entity.
    LivingEntityAmount stack = getLethalStack(event);
    if (stack != null) {
      stack.setDamageCause(event.getCause());
      if (event instanceof EntityDamageByEntityEvent) {
        // A projectile's shooter counts as the killer, so a bow kill matches a later bow kill by
        // the same shooter.
        Entity source = getSource(((EntityDamageByEntityEvent) event).getDamager());
        // A kill by the same source and item as the last death is taken by the stack: no death,
        // the kept drops fall instead.
        if (stack.handleKill(new KillDrops(source, getMainHandItem(source)))) {
          event.setCancelled(true);
          stack.getKillContext().dropAt(stack.getLocation());
        }
      }
    }
  }

  /*

  Handles entity teleportation.
  Removes the entity from the origin world's manager
  and re-adds it in the target world's manager.
   */
  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onEntityTeleport(EntityTeleportEvent event) {
    // Runs at MONITOR priority, after other handlers have had their chance to cancel the teleport.
    EntityAmount stack = stackManager.getStack(event.getEntity(), true);
    if (stack != null) {
      StackedEntityWorld manager =
          stackManager.getWorldStack(event.getFrom().getWorld());

      if (manager != null) {
        manager.removeEntity(stack.getUniqueId());
      }

      // The destination may be null. In that case the stack is only removed from its origin
      // registry.
      Location to = event.getTo();
      if (to != null) {
        manager = stackManager.getWorldStack(to.getWorld());

        if (manager != null) {
          // addEntity ignores stacks of amount 1 or less, so such stacks end up only removed.
          manager.addEntity(stack);
        }
      }
    }
  }

  private LivingEntityAmount getLethalStack(EntityDamageEvent event) {
    Entity entity = event.getEntity();

    if (!(entity instanceof LivingEntity)) {
      return null;
    }

    LivingEntity living = (LivingEntity) entity;
    // A hit is lethal when health minus final damage is 0 or below. For example, 4 health and 4
    // damage counts, but 4 health and 3.5 damage does not.
    if (living.getHealth() - event.getFinalDamage() <= 0) {
      return (LivingEntityAmount) stackManager.getStack(living, true);
    } else {
      return null;
    }
  }

  /*

  Returns source. If source was a projectile,
  the shooting entity is returned.
   */
  private static Entity getSource(Entity damager) {
    if (damager instanceof Projectile) {
      return (Entity) ((Projectile) damager).getShooter();
    } else {
      return damager;
    }
  }

  private static ItemStack getMainHandItem(Entity entity) {
    if (entity instanceof LivingEntity) {
      EntityEquipment equipment = ((LivingEntity) entity).getEquipment();
      if (equipment != null) {
        return equipment.getItemInMainHand();
      }
    }

    // Returns null for non-living entities or ones without equipment, so the KillDrops item can be
    // null.
    return null;
  }
}
