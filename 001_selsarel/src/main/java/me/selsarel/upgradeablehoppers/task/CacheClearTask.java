package me.selsarel.upgradeablehoppers.task;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.common.scheduler.task.ReportingTask;
import me.selsarel.upgradeablehoppers.chunk.BlockCache;
import me.selsarel.upgradeablehoppers.chunk.ChunkHoppers;
import me.selsarel.upgradeablehoppers.chunk.WorldData;
import me.selsarel.upgradeablehoppers.data.HopperDatabase;
import me.selsarel.upgradeablehoppers.data.hopper.BaseHopper;

/**
 * Clears the full cache of every hopper in every chunk and block cache of every world. First run
 * and period are both 300000, and the task registers itself on construction.
 */
public class CacheClearTask extends ReportingTask {
   public CacheClearTask() {
      super(300000L, 300000L);
      this.register();
   }

   @Override
   public void run() {
      HopperDatabase database = UpgradeableHoppers.getInstance().getDatabase();

      // One try covers every world, so a single failure ends the pass and is reported once.
      try {
         for(WorldData worldData : database.getWorlds()) {
            for(ChunkHoppers chunk : worldData.getChunks()) {
               chunk.getHoppers().forEach(BaseHopper::clearFullCache);
            }

            for(BlockCache blockCache : worldData.getBlockCaches()) {
               blockCache.getHoppers().forEach(BaseHopper::clearFullCache);
            }
         }
      } catch (Throwable e) {
         this.reportError(e, "Failed to clear item full cache.");
      }

   }
}
