// Stand-in for the Bukkit API (org.bukkit.attribute.AttributeInstance): one attribute's value on an entity.
package org.bukkit.attribute;

public interface AttributeInstance {
   Attribute getAttribute();

   double getBaseValue();

   void setBaseValue(double value);

   double getValue();

   double getDefaultValue();
}
