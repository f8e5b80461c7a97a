// Stand-in for the Bukkit API (org.bukkit.entity.Creeper): the class of a creeper, which World.createEntity takes.
package org.bukkit.entity;

public interface Creeper extends Mob {
}
