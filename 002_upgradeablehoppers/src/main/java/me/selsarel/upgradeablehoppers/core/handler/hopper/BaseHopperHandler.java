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

   @Override
   public void disable() {
      Bukkit.getPluginManager().disablePlugin(UpgradeableHoppers.getInstance());
   }
}
