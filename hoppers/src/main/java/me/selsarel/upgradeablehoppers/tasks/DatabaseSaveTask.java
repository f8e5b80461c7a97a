/*
 * Runs a repeating task that collects every loaded hopper and link with unsaved changes and saves
 * them in one pass. Because the constructor calls start, creating an instance is enough to
 * schedule it.
 */
package me.selsarel.upgradeablehoppers.tasks;

import java.util.ArrayList;
import java.util.List;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.framework.holder.ChangeSaveable;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.common.scheduler.task.ScheduledTask;
import me.selsarel.upgradeablehoppers.core.constants.Timings;

/**
 * Saves the changed hoppers and links of all loaded chunks, the longest unsaved first. It
 * schedules itself on construction.
 */
public class DatabaseSaveTask extends ScheduledTask {

   public DatabaseSaveTask() {
      // The first run waits one delay and then repeats at the same period.
      super(Timings.TICK_DELAY, Timings.TICK_DELAY);
      this.start();
   }

   @Override
   public void run() {
      List<ChangeSaveable> changed = new ArrayList<>();
      try {
         for (HopperImpl hopper : UpgradeableHoppers.getInstance().getDatabase().getHoppers()) {
            if (hopper.hasSaveChange()) {
               changed.add(hopper);
            }

            // Links are checked even when their own hopper has no change, and only links that
            // implement ChangeSaveable are collected.
            hopper.getLinks().forEach(link -> {
               if (link instanceof ChangeSaveable && ((ChangeSaveable) link).hasSaveChange()) {
                  changed.add((ChangeSaveable) link);
               }
            });
         }

         // The whole list is sorted before any save so that the order holds across hoppers and
         // links, not within each hopper alone.
         changed.sort(ChangeSaveable::compareToSave);
         changed.forEach(ChangeSaveable::save);
      } catch (Throwable e) {
         this.reportError(e, "Failed to save changed hoppers.");
      }
   }
}
