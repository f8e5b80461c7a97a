/*
 * Periodically walks every world cache held by the hopper database and calls clearFullCache on
 * each hopper, both in the world's chunks and in its block caches. The constructor calls register
 * itself, so creating an instance is enough to schedule it.
 */
package me.selsarel.upgradeablehoppers.task;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.common.scheduler.task.ReportingTask;
import me.selsarel.upgradeablehoppers.cache.ChunkHopperSet;
import me.selsarel.upgradeablehoppers.cache.HopperChunk;
import me.selsarel.upgradeablehoppers.cache.WorldHopperCache;
import me.selsarel.upgradeablehoppers.hopper2.HopperManager;
import me.selsarel.upgradeablehoppers.hopper3.AbstractNamedHopper;

public class CacheClearTask extends ReportingTask {
   public CacheClearTask() {
      // Initial delay and period are both 300000, in whatever unit ReportingTask expects.
      super(300000L, 300000L);
      this.register();
   }

   @Override
   public void run() {
      HopperManager database = UpgradeableHoppers.getInstance().getDatabase();

      // One try covers the whole sweep, so a throwable stops the remaining worlds for this run;
      // they are cleared on the next run.
      try {
         for(WorldHopperCache worldData : database.getWorlds()) {
            for(HopperChunk chunk : worldData.getChunks()) {
               chunk.getHoppers().forEach(AbstractNamedHopper::clearFullCache);
            }

            for(ChunkHopperSet blockCache : worldData.getBlockCaches()) {
               blockCache.getHoppers().forEach(AbstractNamedHopper::clearFullCache);
            }
         }
      } catch (Throwable e) {
         this.reportError(e, "Failed to clear item full cache.");
      }

   }
}
