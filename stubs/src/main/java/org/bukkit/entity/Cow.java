// Stand-in for the Bukkit API (org.bukkit.entity.Cow): the class of a cow, which World.createEntity takes.
package org.bukkit.entity;

public interface Cow extends Mob {
}
