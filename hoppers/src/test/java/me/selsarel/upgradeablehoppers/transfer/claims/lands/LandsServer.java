/*
 * Base class for the Lands tests. It starts the lands integration beside the plugin and turns on
 * untrust-remove and prevent-untrusted-link through search-and-replace config pairs. It also
 * defines two hopper levels with cost 0, and it provides a helper that builds a land, claims its
 * chunks, trusts players and registers it.
 */
package me.selsarel.upgradeablehoppers.transfer.claims.lands;

import me.selsarel.lands.api.LandsIntegration;
import me.selsarel.lands.api.land.Land;
import me.selsarel.upgradeablehoppers.PluginsServerTest;
import standin.world.PlayerImpl;

/**
 * The Lands stand-in next to this plug-in; each test class holds one test, since Lands and plug-in statics live per JVM.
 */
abstract class LandsServer extends PluginsServerTest {

   /**
    * Static, so BeforeAll hooks and instance tests use the same handle; it is obtained with a null
    * argument.
    */
   static final LandsIntegration LANDS = LandsIntegration.of(null);

   @Override
   protected String[] standIns() {
      return new String[]{"lands"};
   }

   @Override
   protected String[] config() {
      // Each pair is a search text followed by its replacement; both options go from false to
      // true.
      return new String[]{"untrust-remove: false", "untrust-remove: true", "prevent-untrusted-link: false", "prevent-untrusted-link: true"};
   }

   @Override
   protected String[] hoppers() {
      return new String[]{"{value: 0, cost: 0}", "{value: 1, cost: 0}"};
   }

   /** A land of the owner claiming the chunks x, 0 and trusting the given players. */
   static Land land(PlayerImpl owner, int[] chunkXs, PlayerImpl... trusted) {
      // The land is named after its owner. Chunks are claimed at z 0 and trust is granted before
      // addLand registers the land, and addLand's result is returned.
      Land land = new Land(owner.getName() + "'s land", owner.getUniqueId());
      for (int x : chunkXs) {
         land.addChunk(world(), x, 0);
      }
      for (PlayerImpl player : trusted) {
         land.trustPlayer(player.getUniqueId());
      }
      return LANDS.addLand(land);
   }
}
