package me.selsarel.upgradeablehoppers.storage;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.PluginsServerTest;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.hopper2.HopperManager;

class MigrateDbTest extends PluginsServerTest {
   @Override
   protected String[] config() {
      return new String[] {"ip-address: localhost\n    port: \"3306\"", "ip-address: 127.0.0.1\n    port: \"1\""};
   }

   /** "migratedb" refuses the database in use; a MySQL it cannot reach leaves the plug-in on its SQLite database. */
   @Test
   void migrateRefusesTheSameDatabaseAndKeepsSqliteOnFailure() {
      HopperManager sqlite = UpgradeableHoppers.getInstance().getDatabase();
      server.dispatchConsoleCommand("hoppers admin migratedb sqlite");
      assertTrue(server.getConsoleMessages().contains("§cYou're already using SQLite."));
      server.dispatchConsoleCommand("hoppers admin migratedb mysql");
      assertTrue(server.getConsoleMessages().stream().anyMatch(line -> line.startsWith("§cFailed to connect to the database.")));
      assertSame(sqlite, UpgradeableHoppers.getInstance().getDatabase());
      assertNotNull(placeHopper(join("Alex"), "normal", 1, 1));
   }
}
