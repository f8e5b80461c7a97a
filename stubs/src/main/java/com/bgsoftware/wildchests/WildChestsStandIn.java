// Stand-in for the WildChests plug-in (loaded under the name "WildChests"); its chests live in WildChestsAPI.
package com.bgsoftware.wildchests;

import com.bgsoftware.wildchests.api.WildChestsAPI;
import com.bgsoftware.wildchests.api.objects.chests.Chest;

import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;

public class WildChestsStandIn extends JavaPlugin {

   public Chest placeChest(Location location, int size) {
      return WildChestsAPI.placeChest(location, size);
   }
}
