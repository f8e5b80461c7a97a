/*
 * Runs the migratedb admin command against a live MySQL database in both directions. The plugin
 * starts on SQLite, with the MySQL section filled in but disabled. After the copy to MySQL, the
 * section is enabled and the server restarted. The SQLite file is then deleted and the data copied
 * back. Each direction is checked by row counts and by reading the hoppers back after a restart,
 * and the test ends with the refusal of the database in use and the failure on an unreachable
 * port.
 */
package me.selsarel.upgradeablehoppers.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.UpgradeableHoppersTest;
import me.selsarel.upgradeablehoppers.hopper2.HopperManager;

class MigrateDbTest extends MysqlServerTest {
   @Override
   protected String[] config() {
      // Points the MySQL settings at the test server but leaves them disabled, so the first start
      // runs on SQLite.
      return mysql(false, env("PORT"));
   }

   /**
    * "migratedb" copies the hoppers, links and players from SQLite to MySQL, and after a restart on MySQL from MySQL to SQLite; each
    * copy holds every row, a restart on it reads the hoppers back, and the sender is told once that it is done. It refuses the
    * database in use, and a MySQL it cannot reach leaves the plug-in on its SQLite database.
    */
   @Test
   void migratesSqliteToMysqlAndBack() throws Exception {
      placeLinkedHoppers();
      server.dispatchConsoleCommand("hoppers admin migratedb mysql");
      // The counts are rows per table in order: 2 hoppers, 1 link, and 2 players for Alex and
      // Steve.
      UpgradeableHoppersTest.awaitTicks(server, () -> mysqlRows().equals(List.of(2, 1, 2)));
      UpgradeableHoppersTest.awaitTicks(server, () -> server.getConsoleMessages().stream().anyMatch(line -> line.startsWith("§aConversion completed")));
      // Another 100 ticks pass before counting, so a repeated completion message would have time
      // to appear.
      server.tick(100);
      assertEquals(1, server.getConsoleMessages().stream().filter(line -> line.startsWith("§aConversion completed")).count());
      // Including the following ip-address key limits the replacement to the enabled line of the
      // mysql block.
      editConfig("enabled: false\n    ip-address", "enabled: true\n    ip-address");
      restart();
      assertInstanceOf(MysqlStorage.class, UpgradeableHoppers.getInstance().getDatabase());
      assertHoppersReadBack();

      File file = new File(UpgradeableHoppers.getInstance().getDataFolder(), "database.db");
      // The file is deleted so the copy back starts from an empty SQLite store and its counts come
      // only from MySQL.
      assertTrue(file.delete());
      server.dispatchConsoleCommand("hoppers admin migratedb sqlite");
      UpgradeableHoppersTest.awaitTicks(server, () -> rows("jdbc:sqlite:" + file, null, null).equals(List.of(2, 1, 2)));
      editConfig("enabled: true\n    ip-address", "enabled: false\n    ip-address");
      restart();
      HopperManager sqlite = UpgradeableHoppers.getInstance().getDatabase();
      assertInstanceOf(SqliteStorage.class, sqlite);
      assertHoppersReadBack();

      server.dispatchConsoleCommand("hoppers admin migratedb sqlite");
      assertTrue(server.getConsoleMessages().contains("§cYou're already using SQLite."));
      // The port is changed to 1 before the command runs, so its connection attempt fails.
      editConfig("port: \"" + env("PORT") + "\"", "port: \"1\"");
      server.dispatchConsoleCommand("hoppers admin migratedb mysql");
      assertTrue(server.getConsoleMessages().stream().anyMatch(line -> line.startsWith("§cFailed to connect to the database.")));
      // The failed migration must leave the same SQLite storage object in use, and placing a new
      // hopper must still work.
      assertSame(sqlite, UpgradeableHoppers.getInstance().getDatabase());
      assertNotNull(placeHopper(join("Sam"), "normal", 7, 1));
   }
}
