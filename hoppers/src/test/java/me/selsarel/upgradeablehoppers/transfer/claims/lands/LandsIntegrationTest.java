/*
 * Checks how Lands events remove hoppers: untrusting a member, unclaiming one chunk, and deleting
 * the whole land while one of its chunks is unloaded. Each hopper's x places it in a known chunk:
 * 33 and 40 in chunk 2, 49 in chunk 3, and 70 in chunk 4 outside the land.
 */
package me.selsarel.upgradeablehoppers.transfer.claims.lands;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import me.selsarel.lands.api.land.Land;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import standin.world.PlayerImpl;

/**
 * J79: untrusting a player removes his hoppers in the land; deleting the land removes all of its hoppers, also those of
 * unloaded chunks, while a single unclaimed chunk keeps them unless integration.lands.only-land is on.
 */
class LandsIntegrationTest extends LandsServer {

   /**
    * Looks the hopper up by location in the manager; null means it was removed.
    */
   private static boolean exists(HopperImpl hopper) {
      return UpgradeableHoppers.getInstance().getDatabase().getHopper(hopper.getLocation()) != null;
   }

   /**
    * Ticks once, waits up to 2000 for asynchronous tasks, then ticks twice more so work they hand
    * back to the server thread can run.
    */
   private void settle() throws InterruptedException {
      server.tick();
      server.awaitAsyncTasks(2000);
      server.tick(2);
   }

   @Test
   void untrustAndUnclaimRemoveHoppers() throws InterruptedException {
      PlayerImpl bob = join("Bob");
      PlayerImpl alex = join("Alex");
      Land land = land(bob, new int[]{2, 3}, alex);
      HopperImpl alexs = placeHopper(alex, "normal", 33, 1);
      HopperImpl bobs = placeHopper(bob, "normal", 49, 1);
      HopperImpl outside = placeHopper(alex, "normal", 70, 1);
      HopperImpl unloaded = placeHopper(bob, "normal", 40, 1);

      LANDS.untrustPlayer(land, alex.getUniqueId());
      settle();
      assertFalse(exists(alexs));
      assertTrue(exists(outside));
      // The hopper at 40 belongs to Bob, so untrusting Alex leaves it; only Alex's hopper inside
      // the land goes.
      assertTrue(exists(unloaded));

      LANDS.unclaimChunk(land, world(), 3, 0);
      settle();
      // Unclaiming chunk 3 on its own leaves Bob's hopper at 49 in place.
      assertTrue(exists(bobs));
      // Chunk 3 is claimed again and chunk 2 unloaded, so the deletion must also reach the hopper
      // at 40 in an unloaded chunk.
      land.addChunk(world(), 3, 0);
      world().unloadChunk(2, 0);
      settle();
      LANDS.deleteLand(land);
      settle();
      // Reloading chunk 2 shows that the hopper was removed from storage, not merely missing while
      // its chunk was unloaded.
      world().loadChunk(2, 0);
      settle();
      assertFalse(exists(unloaded));
      assertFalse(exists(bobs));
      assertTrue(exists(outside));
   }
}
