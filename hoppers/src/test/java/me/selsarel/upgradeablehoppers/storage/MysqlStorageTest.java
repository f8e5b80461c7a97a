package me.selsarel.upgradeablehoppers.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.Arrays;

import org.bukkit.event.world.ChunkLoadEvent;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.PluginsServerTest;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.UpgradeableHoppersTest;

class MysqlStorageTest extends PluginsServerTest {
   @Override
   protected String[] config() {
      return new String[] {"    enabled: false\n    ip-address: localhost\n    port: \"3306\"", "    enabled: true\n    ip-address: 127.0.0.1\n    port: \"1\""};
   }

   /** A first start on a MySQL server that cannot be reached: the hint repeats every 40 ticks and no listener is registered. */
   @Test
   void unreachableMysqlOnFirstStartRepeatsTheHint() {
      assertInstanceOf(MysqlStorage.class, UpgradeableHoppers.getInstance().getDatabase());
      server.tick(40);
      assertEquals(2, server.getConsoleMessages().stream().filter(line -> line.contains("Since this is your first time")).count());
      assertEquals(0, Arrays.stream(ChunkLoadEvent.getHandlerList().getRegisteredListeners()).filter(listener -> listener.getPlugin() == UpgradeableHoppers.getInstance()).count());
      server.stop();
      UpgradeableHoppersTest.assertClean(server);
   }
}
