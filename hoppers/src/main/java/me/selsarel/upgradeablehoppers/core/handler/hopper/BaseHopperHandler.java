/*
 * Base for hopper item handlers. It keeps the handler info and version id, and can disable the
 * plugin from any thread.
 */
package me.selsarel.upgradeablehoppers.core.handler.hopper;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.core.handler.hopper.info.HandlerInfo;
import me.selsarel.upgradeablehoppers.core.util.version.ServerVersion;
import me.selsarel.upgradeablehoppers.hopper.type.HopperItem;

import org.bukkit.Bukkit;

/**
 * The base of the version-specific hopper item handlers.
 */
public abstract class BaseHopperHandler implements HopperItem, ServerVersion {
   protected final HandlerInfo info;
   private final int versionId;

   public BaseHopperHandler(HandlerInfo info, int versionId) {
      this.info = info;
      this.versionId = versionId;
   }

   @Override
   public int getVersionId() {
      return this.versionId;
   }

   /**
    * May be called from a background task; the plug-in is disabled on the main thread.
    */
   @Override
   public void disable() {
      if (Bukkit.isPrimaryThread()) {
         Bukkit.getPluginManager().disablePlugin(UpgradeableHoppers.getInstance());
      } else {
         // Schedules itself for the next main-thread tick, where the first branch then runs.
         Bukkit.getScheduler().runTask(UpgradeableHoppers.getInstance(), this::disable);
      }
   }
}
