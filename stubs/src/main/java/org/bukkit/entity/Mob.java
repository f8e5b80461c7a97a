// Stand-in for the Bukkit/Paper API (org.bukkit.entity.Mob): a living entity with AI.
package org.bukkit.entity;

import com.destroystokyo.paper.entity.Pathfinder;

public interface Mob extends LivingEntity {
   Pathfinder getPathfinder();
}
