// Stand-in for the Bukkit API (org.bukkit.entity.WitherSkeleton): the class of a wither skeleton, which World.createEntity takes.
package org.bukkit.entity;

public interface WitherSkeleton extends Mob {
}
