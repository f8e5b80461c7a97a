// Stand-in for the Paper API (com.destroystokyo.paper.entity.ai.MobGoals): the AI goals of mobs.
package com.destroystokyo.paper.entity.ai;

import org.bukkit.entity.Mob;

public interface MobGoals {
   void removeAllGoals(Mob mob);
}
