// Stand-in for the Bukkit API (org.bukkit.entity.LivingEntity): an entity with health, equipment and attributes.
package org.bukkit.entity;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {
   void damage(double amount);

   void damage(double amount, Entity source);

   double getHealth();

   void setHealth(double health);

   double getMaxHealth();

   AttributeInstance getAttribute(Attribute attribute);

   EntityEquipment getEquipment();

   boolean hasAI();

   void setAI(boolean ai);

   boolean getCanPickupItems();

   void setCanPickupItems(boolean pickup);

   boolean getRemoveWhenFarAway();

   void setRemoveWhenFarAway(boolean remove);

   boolean isCollidable();

   void setCollidable(boolean collidable);
}
