package me.selsarel.upgradeablehoppers;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;
import standin.world.PlayerImpl;
import standin.world.Universe;
import standin.world.WorldImpl;

/**
 * Runs each test on the server stand-in with this plug-in loaded from its build folder, as a server does
 * with the plug-in's jar: started on a fresh server folder and one tick past enable, stopped after the test.
 */
public abstract class ServerTest {
   @TempDir
   protected File folder;
   protected StandInServer server;

   @BeforeEach
   void startServer() {
      server = start(folder);
      server.tick();
   }

   @AfterEach
   void stopServer() {
      server.stop();
   }

   protected static StandInServer start(File folder) {
      // The plugin.hoppers system property can point at another build folder; target/classes is
      // the default.
      return StandInServer.start(folder, new File(System.getProperty("plugin.hoppers", "target/classes")));
   }

   protected static PlayerImpl join(String name) {
      return Universe.join(name);
   }

   protected static WorldImpl world() {
      return (WorldImpl) Bukkit.getWorld("world");
   }

   /** The first column of the first row of the query on the plug-in's SQLite database; null when there is none or it fails. */
   protected static String sqlite(String query) {
      File db = new File(UpgradeableHoppers.getInstance().getDataFolder(), "database.db");
      // Opens a new connection for each call and closes it together with the result set.
      try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db); ResultSet result = connection.createStatement().executeQuery(query)) {
         return result.next() ? result.getString(1) : null;
      } catch (SQLException e) {
         // A query against a missing table or row gives null, so polling conditions stay false
         // until the data has been written.
         return null;
      }
   }
}
