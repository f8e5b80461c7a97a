// Stand-in for the EpicHoppers hopper manager: hoppers keyed by their location.
package com.songoda.epichoppers.hopper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;

public class HopperManager {

   private final Map<Location, Hopper> hoppers = new LinkedHashMap<>();

   public Map<Location, Hopper> getHoppers() {
      return Collections.unmodifiableMap(this.hoppers);
   }

   public Hopper addHopper(Hopper hopper) {
      this.hoppers.put(new Location(hopper.getWorld(), hopper.getX(), hopper.getY(), hopper.getZ()), hopper);
      return hopper;
   }
}
