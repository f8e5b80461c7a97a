// Stand-in for the Bukkit API (org.bukkit.event.entity.EntityDamageEvent): an entity takes damage; its list is shared
// by EntityDamageByEntityEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
   private static final HandlerList handlers = new HandlerList();
   private final DamageCause cause;
   private double damage;
   private boolean cancel;

   public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
      super(damagee);
      this.cause = cause;
      this.damage = damage;
   }

   public DamageCause getCause() {
      return cause;
   }

   /**
    * Returns the constructor's damage unchanged, unlike Bukkit, which sums the base damage and all
    * modifiers such as armour.
    */
   public double getFinalDamage() {
      return damage;
   }

   @Override
   public boolean isCancelled() {
      return cancel;
   }

   @Override
   public void setCancelled(boolean cancel) {
      this.cancel = cancel;
   }

   @Override
   public HandlerList getHandlers() {
      return handlers;
   }

   public static HandlerList getHandlerList() {
      return handlers;
   }

   public enum DamageCause {
      KILL, WORLD_BORDER, CONTACT, ENTITY_ATTACK, ENTITY_SWEEP_ATTACK, PROJECTILE, SUFFOCATION, FALL, FIRE, FIRE_TICK, MELTING, LAVA,
      DROWNING, BLOCK_EXPLOSION, ENTITY_EXPLOSION, VOID, LIGHTNING, SUICIDE, STARVATION, POISON, MAGIC, WITHER, FALLING_BLOCK,
      THORNS, DRAGON_BREATH, CUSTOM, FLY_INTO_WALL, HOT_FLOOR, CRAMMING, DRYOUT, FREEZE, SONIC_BOOM
   }
}
