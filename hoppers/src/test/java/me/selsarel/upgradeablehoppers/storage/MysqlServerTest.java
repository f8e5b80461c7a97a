/*
 * Base for tests that run the plugin against a live MySQL-compatible server whose settings come
 * from the environment. The database is dropped and recreated once before each class. mysql() and
 * editConfig() point the plugin at the database, and restart() starts a new server on the same
 * folder so it rereads config.yml. placeLinkedHoppers() writes a known set of hoppers, a link and
 * players, and assertHoppersReadBack() checks them after a restart. rows() counts the tables
 * directly over JDBC so the two stores can be compared.
 */
package me.selsarel.upgradeablehoppers.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.junit.jupiter.api.BeforeAll;

import me.selsarel.upgradeablehoppers.PluginsServerTest;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.UpgradeableHoppersTest;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.hopper2.HopperManager;
import standin.world.PlayerImpl;

/**
 * Runs on the MariaDB server that .ci/run starts: its address, database, user and password come from the environment
 * (MYSQL_TEST_HOST, _PORT, _DATABASE, _USER, _PASSWORD). Each test class starts on an empty database.
 */
abstract class MysqlServerTest extends PluginsServerTest {
   static String env(String name) {
      // A missing setting fails the test at this point, with a message naming the variable, rather
      // than later as a connection error.
      String value = System.getenv("MYSQL_TEST_" + name);
      assertNotNull(value, "MYSQL_TEST_" + name + " is not set: run bash .ci/run, which starts the MariaDB server for this test");
      return value;
   }

   @BeforeAll
   static void emptyDatabase() throws SQLException {
      // The URL has no database after the slash, because that database is about to be dropped and
      // created.
      try (Connection connection = DriverManager.getConnection("jdbc:mysql://" + env("HOST") + ":" + env("PORT") + "/", env("USER"), env("PASSWORD"));
           Statement statement = connection.createStatement()) {
         statement.executeUpdate("DROP DATABASE IF EXISTS " + env("DATABASE"));
         statement.executeUpdate("CREATE DATABASE " + env("DATABASE"));
      }
   }

   /** The config.yml edit that points database.mysql at the test server, on the port given. */
   static String[] mysql(boolean enabled, String port) {
      // The first string must match the default mysql block of config.yml exactly, including its
      // four-space indent, for the replacement to find it. The second string swaps in the test
      // server's host, database, user and password, together with the given enabled flag and port.
      return new String[] {"    enabled: false\n    ip-address: localhost\n    port: \"3306\"\n    database: hoppers\n    username: root\n    password: \"\"",
         "    enabled: " + enabled + "\n    ip-address: " + env("HOST") + "\n    port: \"" + port + "\"\n    database: " + env("DATABASE") + "\n    username: "
               + env("USER") + "\n    password: \"" + env("PASSWORD") + "\""};
   }

   /** Replaces text in the server's config.yml, as an admin edits it. */
   protected void editConfig(String text, String replacement) throws Exception {
      File config = new File(folder, "plugins/UpgradeableHoppers/config.yml");
      // String.replace changes every occurrence, and text that is not found leaves the file
      // unchanged without any error.
      Files.writeString(config.toPath(), Files.readString(config.toPath()).replace(text, replacement));
   }

   protected void restart() {
      server.stop();
      // assertClean runs on the stopped server before a new one starts on the same folder, so the
      // new server keeps the stored data and the edited config.
      UpgradeableHoppersTest.assertClean(server);
      server = start(folder);
      server.tick();
   }

   /** Alex and Steve each place a normal hopper, at 1, 65, 1 and 4, 65, 1; Alex links his to a chest at 1, 65, 3. */
   protected void placeLinkedHoppers() {
      // owner() waits until the player's record is loaded, so the hopper is not placed before the
      // plugin knows its owner.
      PlayerImpl alex = owner("Alex");
      HopperImpl hopper = placeHopper(alex, "normal", 1, 1);
      placeHopper(owner("Steve"), "normal", 4, 1);
      Block chest = world().getBlockAt(1, 65, 3);
      chest.setType(Material.CHEST);
      // addLink must return a link here, since the later counts expect exactly one link row.
      assertNotNull(hopper.addLink(chest, alex));
   }

   private PlayerImpl owner(String name) {
      PlayerImpl player = join(name);
      // The player's record appears only some ticks after the join, so the test ticks until the
      // database returns it.
      UpgradeableHoppersTest.awaitTicks(server, () -> UpgradeableHoppers.getInstance().getDatabase().getPlayer(player.getUniqueId()) != null);
      return player;
   }

   /** After a restart the blocks of placeLinkedHoppers are loaded: both hoppers come back with their owners, Alex's with the link. */
   protected void assertHoppersReadBack() {
      // Only stored block types are set here. getChunkAt then loads chunk 0, 0, which holds all
      // three blocks at x 1 to 4 and z 1 to 3, so the plugin reads their hoppers.
      world().setStoredType(1, 65, 1, Material.HOPPER);
      world().setStoredType(4, 65, 1, Material.HOPPER);
      world().setStoredType(1, 65, 3, Material.CHEST);
      world().getChunkAt(0, 0);
      HopperManager data = UpgradeableHoppers.getInstance().getDatabase();
      Location alex = new Location(world(), 1, 65, 1);
      Location steve = new Location(world(), 4, 65, 1);
      // The records are not there at once, so both are polled for before their owners and links
      // are compared.
      UpgradeableHoppersTest.awaitTicks(server, () -> data.getHopper(alex) != null && data.getHopper(steve) != null);
      assertEquals(Bukkit.getOfflinePlayer("Alex").getUniqueId(), data.getHopper(alex).getOwner());
      assertEquals(Bukkit.getOfflinePlayer("Steve").getUniqueId(), data.getHopper(steve).getOwner());
      // Alex's hopper must come back with exactly one link, at 1 65 3, the chest from
      // placeLinkedHoppers.
      assertEquals(List.of("1 65 3"), data.getHopper(alex).getLinkList().stream()
            .map(link -> link.getPosition().getX() + " " + link.getPosition().getY() + " " + link.getPosition().getZ()).toList());
      UpgradeableHoppersTest.assertClean(server);
   }

   /** The numbers of hopper, link and player rows of the store at the JDBC address. */
   static List<Integer> rows(String url, String user, String password) {
      List<Integer> rows = new ArrayList<>();
      try (Connection connection = DriverManager.getConnection(url, user, password); Statement statement = connection.createStatement()) {
         for (String table : List.of("world_hoppers", "world_links", "players")) {
            // The count order is fixed as hoppers, links, players, so the result compares directly
            // with lists such as 2, 1, 2.
            try (ResultSet result = statement.executeQuery("SELECT COUNT(*) FROM " + table)) {
               result.next();
               rows.add(result.getInt(1));
            }
         }
      } catch (SQLException e) {
         // Any SQL failure, such as a table not yet created, gives an empty list. That never
         // equals an expected count, so callers polling with awaitTicks simply try again.
         return List.of();
      }
      return rows;
   }

   static List<Integer> mysqlRows() {
      // Connects to the test database itself, unlike emptyDatabase, which connects to the server
      // with no database named.
      return rows("jdbc:mysql://" + env("HOST") + ":" + env("PORT") + "/" + env("DATABASE"), env("USER"), env("PASSWORD"));
   }
}
