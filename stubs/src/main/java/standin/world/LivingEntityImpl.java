// Stand-in for the server's living entities (org.bukkit.entity.LivingEntity): health, damage with its events, death,
// equipment and attributes.
package standin.world;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

public class LivingEntityImpl extends EntityImpl implements org.bukkit.entity.LivingEntity {
   private final Map<Attribute, Entities.AttributeImpl> attributes = new EnumMap<>(Attribute.class);
   private final EntityEquipment equipment = new Inventories.Equipment(this);
   double health;
   private boolean ai = true;
   private boolean canPickupItems;
   private boolean collidable = true;
   private boolean removeWhenFarAway = true;

   LivingEntityImpl(WorldImpl world, Location location, EntityType type, UUID uuid) {
      super(world, location, type, uuid);
      this.health = getMaxHealth();
   }

   @Override
   public void damage(double amount) {
      damage(amount, null);
   }

   @Override
   public void damage(double amount, Entity source) {
      if (isDead()) {
         return;
      }
      EntityDamageEvent event = source == null ? new EntityDamageEvent(this, EntityDamageEvent.DamageCause.CUSTOM, amount)
         : new EntityDamageByEntityEvent(source, this, source instanceof Projectile ? EntityDamageEvent.DamageCause.PROJECTILE
         : EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount);
      Universe.call(event);
      if (event.isCancelled()) {
         return;
      }
      double before = health;
      // Every damage call that is not cancelled takes the full amount off health at once. There
      // are no no-damage ticks and no armour reduction, unlike the server, which ignores hits
      // during the no-damage ticks and lets armour lower the damage.
      health = Math.max(0, health - event.getFinalDamage());
      if (health <= 0) {
         die(before);
      }
   }

   /** Fires EntityDeathEvent; unless cancelled the entity is removed and its drops and experience spawn. */
   void die(double healthBefore) {
      List<ItemStack> drops = new ArrayList<>();
      // Drops start empty and experience at 0. On the server, the death event arrives already
      // filled with the entity's loot and experience.
      EntityDeathEvent event = Universe.call(new EntityDeathEvent(this, drops, 0));
      if (event.isCancelled()) {
         health = healthBefore > 0 ? healthBefore : getMaxHealth();
         return;
      }
      Location at = getLocation();
      afterDeath();
      for (ItemStack drop : event.getDrops()) {
         if (drop != null && !drop.getType().isAir()) {
            world.dropItemNaturally(at, drop);
         }
      }
      if (event.getDroppedExp() > 0) {
         ((ExperienceOrb) world.spawnEntity(at, EntityType.EXPERIENCE_ORB)).setExperience(event.getDroppedExp());
      }
   }

   void afterDeath() {
      remove();
   }

   @Override
   public double getHealth() {
      return health;
   }

   @Override
   public void setHealth(double health) {
      if (health < 0 || health > getMaxHealth()) {
         throw new IllegalArgumentException("Health value (" + health + ") must be between 0 and " + getMaxHealth());
      }
      double before = this.health;
      this.health = health;
      if (health == 0 && !isDead()) {
         die(before);
      }
   }

   @Override
   public double getMaxHealth() {
      return getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
   }

   @Override
   public AttributeInstance getAttribute(Attribute attribute) {
      return attributes.computeIfAbsent(attribute, Entities.AttributeImpl::new);
   }

   @Override
   public EntityEquipment getEquipment() {
      return equipment;
   }

   @Override
   public boolean hasAI() {
      return ai;
   }

   @Override
   public void setAI(boolean ai) {
      // This is only stored and changes nothing in this stub, while on the server a mob without AI
      // stops moving and attacking.
      this.ai = ai;
   }

   @Override
   public boolean getCanPickupItems() {
      return canPickupItems;
   }

   @Override
   public void setCanPickupItems(boolean pickup) {
      this.canPickupItems = pickup;
   }

   @Override
   public boolean getRemoveWhenFarAway() {
      return removeWhenFarAway;
   }

   @Override
   public void setRemoveWhenFarAway(boolean remove) {
      this.removeWhenFarAway = remove;
   }

   @Override
   public boolean isCollidable() {
      return collidable;
   }

   @Override
   public void setCollidable(boolean collidable) {
      this.collidable = collidable;
   }
}
