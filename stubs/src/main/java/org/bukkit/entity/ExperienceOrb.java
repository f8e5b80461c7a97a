// Stand-in for the Bukkit API (org.bukkit.entity.ExperienceOrb): an orb of experience.
package org.bukkit.entity;

public interface ExperienceOrb extends Entity {
   int getExperience();

   void setExperience(int value);
}
