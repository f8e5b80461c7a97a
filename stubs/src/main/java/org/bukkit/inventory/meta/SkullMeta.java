// Stand-in for the Bukkit/Paper API (org.bukkit.inventory.meta.SkullMeta): a head item and the profile it shows.
package org.bukkit.inventory.meta;

import org.bukkit.profile.PlayerProfile;

public interface SkullMeta extends ItemMeta {

   PlayerProfile getOwnerProfile();

   void setOwnerProfile(PlayerProfile profile);

   com.destroystokyo.paper.profile.PlayerProfile getPlayerProfile();

   void setPlayerProfile(com.destroystokyo.paper.profile.PlayerProfile profile);

   @Override
   SkullMeta clone();
}
