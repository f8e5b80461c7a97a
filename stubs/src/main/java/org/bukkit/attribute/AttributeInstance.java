// Stand-in for the Bukkit API (org.bukkit.attribute.AttributeInstance): one attribute's value on an entity.
package org.bukkit.attribute;

public interface AttributeInstance {
   double getValue();
}
