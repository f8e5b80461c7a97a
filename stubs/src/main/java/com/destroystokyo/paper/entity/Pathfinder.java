// Stand-in for the Paper API (com.destroystokyo.paper.entity.Pathfinder): a mob's path finding.
package com.destroystokyo.paper.entity;

import org.bukkit.Location;

public interface Pathfinder {
   void stopPathfinding();

   boolean moveTo(Location location);

   boolean hasPath();
}
