/*
 * Checks across three plugin starts that MySQL storage, while the configured port cannot be
 * reached, only repeats a console hint, and that hoppers placed after the port is corrected
 * survive a restart. The inherited helpers editConfig, restart, placeLinkedHoppers and
 * assertHoppersReadBack do the work; this test sets the order in which they run.
 */
package me.selsarel.upgradeablehoppers.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.Arrays;

import org.bukkit.event.world.ChunkLoadEvent;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;

class MysqlStorageTest extends MysqlServerTest {
   @Override
   protected String[] config() {
      // The second argument becomes the port value "1". editConfig later swaps it for the PORT
      // environment value, and until then the server cannot be reached.
      return mysql(true, "1");
   }

   /**
    * A first start on a MySQL server that cannot be reached: the hint repeats every 40 ticks and no listener is registered.
    * With the port set right and a restart, two players' hoppers and a link are stored in MySQL and come back after another restart.
    */
   @Test
   void hoppersComeBackFromMysqlAfterARestart() throws Exception {
      assertInstanceOf(MysqlStorage.class, UpgradeableHoppers.getInstance().getDatabase());
      server.tick(40);
      // Two hint lines after 40 ticks means one line at start and one repeat at tick 40.
      assertEquals(2, server.getConsoleMessages().stream().filter(line -> line.contains("Since this is your first time")).count());
      // No ChunkLoadEvent listener owned by this plugin shows that nothing was registered while
      // storage was down.
      assertEquals(0, Arrays.stream(ChunkLoadEvent.getHandlerList().getRegisteredListeners()).filter(listener -> listener.getPlugin() == UpgradeableHoppers.getInstance()).count());

      // The search text only matches while the config still holds the port "1".
      editConfig("port: \"1\"", "port: \"" + env("PORT") + "\"");
      restart();
      assertInstanceOf(MysqlStorage.class, UpgradeableHoppers.getInstance().getDatabase());
      placeLinkedHoppers();
      restart();
      assertHoppersReadBack();
   }
}
