package me.selsarel.upgradeablehoppers.storage;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.PluginsServerTest;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.UpgradeableHoppersTest;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.config.hopper.HopperSetting;

class SqliteStorageTest extends PluginsServerTest {
   @Override
   protected String[] config() {
      return new String[] {"table-prefix: \"\"", "table-prefix: uh"};
   }

   /** A changed hopper is written by the periodic save (every 200 ticks) into the prefixed table, before any stop. */
   @Test
   void changedHoppersAreSavedPeriodically() throws Exception {
      HopperImpl hopper = placeHopper(join("Alex"), "normal", 2, 2);
      UpgradeableHoppersTest.awaitTicks(server, () -> levels().contains("\"0\":1"));
      hopper.setSetting(hopper.getType().getLevel(HopperSetting.TRANSFER_AMOUNT, 1));
      server.tick(200);
      UpgradeableHoppersTest.awaitTicks(server, () -> levels().contains("\"0\":8"));
   }

   private String levels() {
      File db = new File(UpgradeableHoppers.getInstance().getDataFolder(), "database.db");
      try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db); ResultSet result = connection.createStatement().executeQuery("SELECT levels FROM uh_world_hoppers")) {
         return result.next() ? result.getString(1) : "";
      } catch (SQLException e) {
         return "";
      }
   }
}
