// Stand-in for the EpicHoppers plug-in (loaded under the name "EpicHoppers"): holds its hoppers in memory for the importer.
package com.songoda.epichoppers;

import com.songoda.epichoppers.hopper.HopperManager;

import org.bukkit.plugin.java.JavaPlugin;

public class EpicHoppers extends JavaPlugin {

   private static EpicHoppers instance;
   private final HopperManager hopperManager = new HopperManager();

   public EpicHoppers() {
      instance = this;
   }

   public static EpicHoppers getInstance() {
      return instance;
   }

   public HopperManager getHopperManager() {
      return this.hopperManager;
   }
}
