// Stand-in for the Bukkit API (org.bukkit.attribute.Attribute, pre-1.20.5 names): the attributes of living entities.
package org.bukkit.attribute;

public enum Attribute {
   GENERIC_MAX_HEALTH(20.0), GENERIC_FOLLOW_RANGE(32.0), GENERIC_KNOCKBACK_RESISTANCE(0.0), GENERIC_MOVEMENT_SPEED(0.1),
   GENERIC_ATTACK_DAMAGE(2.0), GENERIC_ARMOR(0.0);

   private final double defaultValue;

   Attribute(double defaultValue) {
      this.defaultValue = defaultValue;
   }

   /**
    * Bukkit's Attribute enum has no such method; there, a default value is read per entity through
    * AttributeInstance.getDefaultValue.
    */
   public double getDefaultValue() {
      return defaultValue;
   }
}
