// Stand-in for the Paper API (com.destroystokyo.paper.profile.PlayerProfile): Paper's profile is a Bukkit profile.
package com.destroystokyo.paper.profile;

import java.util.UUID;

public interface PlayerProfile extends org.bukkit.profile.PlayerProfile {
   UUID getId();

   String setName(String name);

   @Override
   PlayerProfile clone();
}
