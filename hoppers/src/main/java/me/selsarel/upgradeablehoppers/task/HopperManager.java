package me.selsarel.upgradeablehoppers.task;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import me.selsarel.upgradeablehoppers.api.enums.Action;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.common.scheduler.task.ScheduledTask;
import me.selsarel.upgradeablehoppers.player.PlayerHoppers;

/**
 * Watches the players in a permanent link or unlink mode. The mode ends when the player is gone
 * or the hopper it links from was removed.
 */
public class HopperManager extends ScheduledTask {
   private static final Set<PlayerHoppers> sessions = ConcurrentHashMap.newKeySet();

   public HopperManager() {
      super(20L, 20L);
      this.start();
   }

   /**
    * A finished mode is no longer watched.
    */
   public static void updateActive(PlayerHoppers session, boolean finished) {
      if (finished) {
         sessions.remove(session);
      } else {
         sessions.add(session);
      }
   }

   @Override
   public void run() {
      sessions.forEach(session -> {
         if (!session.getPendingAction().isPermanent()) {
            sessions.remove(session);
            return;
         }

         HopperImpl hopper = session.getCurrentHopper();
         if (session.getPlayer() == null || !session.getPlayer().isOnline() || hopper == null || !hopper.alive) {
            session.setCurrentHopper(null, Action.NONE);
            sessions.remove(session);
         }
      });
   }
}
