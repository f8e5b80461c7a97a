// Stand-in for the Paper API (com.destroystokyo.paper.profile.PlayerProfile): Paper's profile is a Bukkit profile.
package com.destroystokyo.paper.profile;

public interface PlayerProfile extends org.bukkit.profile.PlayerProfile {

   @Override
   PlayerProfile clone();
}
