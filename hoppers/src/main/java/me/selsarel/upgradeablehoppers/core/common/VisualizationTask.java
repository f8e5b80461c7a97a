/*
 * Recurring task that checks every online player with an active VIEW particle renderer and stops
 * that renderer once the player has no stored session or no pending action.
 */
package me.selsarel.upgradeablehoppers.core.common;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.enums.Action;
import me.selsarel.upgradeablehoppers.common.scheduler.task.ScheduledTask;
import me.selsarel.upgradeablehoppers.core.display.ParticleRenderer;
import me.selsarel.upgradeablehoppers.player.PlayerHoppers;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Ends the link outline of players who left the link or unlink mode; the outline itself shows
 * until it is stopped. It schedules itself on construction.
 */
public class VisualizationTask extends ScheduledTask {

   public VisualizationTask() {
      super(20L, 20L);
      this.start();
   }

   @Override
   public void run() {
      for (Player player : Bukkit.getOnlinePlayers()) {
         // Players without an active VIEW display are skipped before any database lookup.
         ParticleRenderer display = ParticleRenderer.getActive(player.getUniqueId(), ParticleRenderer.Type.VIEW);
         if (display == null) {
            continue;
         }

         PlayerHoppers session = UpgradeableHoppers.getInstance().getDatabase().getPlayer(player.getUniqueId());
         if (session == null || session.getPendingAction() == Action.NONE) {
            display.stop();
         }
      }
   }
}
