// Stand-in for the Bukkit API (org.bukkit.entity.Zombie): the class of a zombie, which World.createEntity takes.
package org.bukkit.entity;

public interface Zombie extends Mob {
}
