/*
 * Runs the plugin on SQLite with table prefix uh and reads stored rows directly through the
 * inherited sqlite query helper. One test sends a level change through the periodic save and reads
 * the levels column back. The other checks that the database manager drops a player's entry on
 * quit and loads it again, asynchronously, on the next join.
 */
package me.selsarel.upgradeablehoppers.storage;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.PluginsServerTest;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.UpgradeableHoppersTest;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.config.hopper.HopperSetting;
import me.selsarel.upgradeablehoppers.hopper2.HopperManager;
import standin.world.PlayerImpl;

class SqliteStorageTest extends PluginsServerTest {
   @Override
   protected String[] config() {
      // The array holds a search text and its replacement: the empty table-prefix line becomes uh,
      // which is why levels() queries uh_world_hoppers.
      return new String[] {"table-prefix: \"\"", "table-prefix: uh"};
   }

   /** A changed hopper is written by the periodic save (every 200 ticks) into the prefixed table, before any stop. */
   @Test
   void changedHoppersAreSavedPeriodically() throws Exception {
      HopperImpl hopper = placeHopper(join("Alex"), "normal", 2, 2);
      // Waits for the row written at placement, so the later check sees a changed value and not
      // the first insert.
      UpgradeableHoppersTest.awaitTicks(server, () -> levels().contains("\"0\":1"));
      hopper.setSetting(hopper.getType().getLevel(HopperSetting.TRANSFER_AMOUNT, 1));
      // 200 ticks reach one periodic save, and awaitTicks keeps ticking until the write shows in
      // the table.
      server.tick(200);
      UpgradeableHoppersTest.awaitTicks(server, () -> levels().contains("\"0\":8"));
      // The save also cleared the hopper's pending-change mark.
      assertFalse(hopper.hasSaveChange());
      UpgradeableHoppersTest.assertClean(server);
   }

   /** A player's data is loaded on join and unloaded on quit; a later join reads the saved hoppers again. */
   @Test
   void playerDataFollowsJoinAndQuit() {
      PlayerImpl alex = join("Alex");
      HopperImpl hopper = placeHopper(alex, "normal", 2, 2);
      HopperManager data = UpgradeableHoppers.getInstance().getDatabase();
      alex.quit();
      // One tick lets the quit handling remove the player's entry from the manager.
      server.tick();
      assertNull(data.getPlayer(alex.getUniqueId()));
      join("Alex");
      // Loading on join does not finish at once, so the test ticks until the entry reappears.
      UpgradeableHoppersTest.awaitTicks(server, () -> data.getPlayer(alex.getUniqueId()) != null);
      assertTrue(data.getPlayer(alex.getUniqueId()).getHoppers().containsKey(hopper.getHopperId()));
   }

   /**
    * String.valueOf turns a null query result into printable text, so the contains checks fail
    * instead of throwing.
    */
   private static String levels() {
      return String.valueOf(sqlite("SELECT levels FROM uh_world_hoppers"));
   }
}
