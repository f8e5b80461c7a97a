package me.selsarel.upgradeablehoppers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.event.world.ChunkLoadEvent;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.economy.provider.NoEconomyIntegration;
import me.selsarel.upgradeablehoppers.impl.framework.roles.Role;
import me.selsarel.upgradeablehoppers.impl.platform.PaperAdapter;
import standin.StandInServer;
import standin.world.PlayerImpl;

public class UpgradeableHoppersTest extends ServerTest {

   /**
    * Start with the shipped files (no warning), "hoppers help", stop, start again: the second start reads back the hopper the first one
    * saved, and of two stored hoppers at one block keeps that one.
    */
   @Test
   void startsStopsAndReadsBackWhatItSaved() {
      UpgradeableHoppers plugin = UpgradeableHoppers.getInstance();
      // A new temp folder means no earlier data, so the plug-in is in its first-time setup.
      assertTrue(plugin.firstTimeSetup);
      File data = plugin.getDataFolder();
      for (String file : List.of("config.yml", "hoppers.yml", "roles.yml", "changelog.txt", "Data/cache.json", "database.db", "Language/upgradeablehoppers-chat-en.yml")) {
         assertTrue(new File(data, file).isFile(), file);
      }
      assertSame(plugin, PluginCore.getCore().getPlugin());
      assertInstanceOf(PaperAdapter.class, PluginCore.getPlatform());
      assertEquals("§6Owner", Role.OWNER.getDisplayName());
      // Checks that the plug-in registered listeners, using the ChunkLoadEvent handler list.
      assertTrue(Arrays.stream(ChunkLoadEvent.getHandlerList().getRegisteredListeners()).anyMatch(listener -> listener.getPlugin() == plugin));
      assertTrue(Bukkit.getMessenger().isOutgoingChannelRegistered(plugin, "BungeeCord") && Bukkit.getMessenger().isIncomingChannelRegistered(plugin, "BungeeCord"));
      assertTrue(Bukkit.getScheduler().getPendingTasks().stream().anyMatch(task -> task.getOwner() == plugin));

      server.dispatchConsoleCommand("hoppers help");
      server.dispatchConsoleCommand("uhoppers help");
      // A count of 2 means both labels, hoppers and uhoppers, printed the help line once each.
      assertEquals(2, server.getConsoleMessages().stream().filter(line -> line.contains("hoppers get <hopper_type>")).count());

      PlayerImpl alex = join("Alex");
      alex.setPermission("uhoppers.hoppers.5", true);
      server.dispatchConsoleCommand("hoppers admin give Alex normal 1");
      server.tick();
      // Stone at y 64 puts the hopper at 0, 65, 0, the position checked after the restart.
      world().getBlockAt(0, 64, 0).setType(Material.STONE);
      Location at = alex.placeBlock(world().getBlockAt(0, 64, 0), BlockFace.UP).getLocation();
      server.tick();
      assertNotNull(plugin.getDatabase().getHopper(at));
      int id = plugin.getDatabase().getHopper(at).getHopperId();
      // Stops the server before the database is edited, so the first run has saved the hopper.
      server.stop();
      assertClean(server);
      // Only the first run is checked for warnings.
      assertEquals(List.of(), server.getLogRecords().stream().filter(record -> record.getLevel() == Level.WARNING).map(record -> record.getMessage()).collect(Collectors.toList()));
      // a second row of another id at the same block: the start keeps the first and deletes it
      try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + new File(data, "database.db")); Statement statement = connection.createStatement()) {
         // Copies the hopper row, gives the copy id 99 and another owner, and inserts it back, so
         // the table holds two rows for one block.
         statement.execute("CREATE TEMP TABLE copy AS SELECT * FROM world_hoppers");
         statement.execute("UPDATE copy SET id = 99, owner = '00000000-0000-0000-0000-000000000001'");
         statement.execute("INSERT INTO world_hoppers SELECT * FROM copy");
      } catch (SQLException e) {
         throw new IllegalStateException(e);
      }

      server = start(folder);
      UpgradeableHoppers second = UpgradeableHoppers.getInstance();
      // The economy is still null right after start and is set by the first tick.
      assertNull(PluginCore.getCore().getEconomy());
      server.tick();
      assertInstanceOf(NoEconomyIntegration.class, PluginCore.getCore().getEconomy());
      assertFalse(second.firstTimeSetup);
      // The player's hopper positions are known before the hopper's chunk has been read.
      assertEquals(List.of(List.of(0, 65, 0)), second.getDatabase().getPlayer(alex.getUniqueId()).getHoppers().values().stream()
            .map(position -> List.of(position.getX(), position.getY(), position.getZ())).collect(Collectors.toList()));
      // Stores a hopper block at 0, 65, 0 and then asks for chunk 0,0. awaitTicks then waits for
      // the plug-in to register the hopper from that chunk.
      world().setStoredType(0, 65, 0, Material.HOPPER);
      world().getChunkAt(0, 0);
      awaitTicks(server, () -> second.getDatabase().getHopper(at) != null);
      HopperImpl hopper = second.getDatabase().getHopper(at);
      assertEquals(alex.getUniqueId(), hopper.getOwner());
      assertEquals("normal", hopper.getTypeKey());
      // The same id as before means the original row was kept and row 99 was dropped.
      assertEquals(id, hopper.getHopperId());
      // A count of 1 confirms the duplicate row was deleted from storage, which can take a few
      // ticks.
      awaitTicks(server, () -> "1".equals(sqlite("SELECT COUNT(*) FROM world_hoppers")));
      assertClean(server);
   }

   /** An edited config.yml applies after "hoppers admin reload": the debug switch and the hopper worlds. */
   @Test
   void adminReloadAppliesTheEditedConfig() throws Exception {
      assertTrue(UpgradeableHoppers.getInstance().firstTimeSetup);
      File config = new File(UpgradeableHoppers.getInstance().getDataFolder(), "config.yml");
      // The replacements must match the shipped text exactly. If they don't, replace changes
      // nothing and the asserts below fail.
      Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("debug: false", "debug: true").replace("worlds: [\"*\"]", "worlds: [other]"));
      server.dispatchConsoleCommand("hoppers admin reload");
      server.dispatchConsoleCommand("hoppers debug");
      assertTrue(server.getConsoleMessages().contains("§7Debug logging: true"));
      // With worlds set to [other], "world" is no longer a hopper world.
      assertFalse(PluginConfig.getInstance().isWorldEnabled(world()));
   }

   /** Ticks until the condition holds (work of the plug-in's storage threads ends on the main thread). */
   public static void awaitTicks(StandInServer server, BooleanSupplier condition) {
      // Tries at most 200 times with 10 ms sleeps, about two seconds, then asserts so a timeout
      // fails the test.
      for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
         server.tick();
         try {
            Thread.sleep(10);
         } catch (InterruptedException e) {
            throw new IllegalStateException(e);
         }
      }
      assertTrue(condition.getAsBoolean());
   }

   public static void assertClean(StandInServer server) {
      // Catches SEVERE records and records of any level with an exception attached. Each is shown
      // as message plus exception, so a failure shows what went wrong.
      assertEquals(List.of(), server.getLogRecords().stream().filter(record -> record.getLevel() == Level.SEVERE || record.getThrown() != null)
            .map(record -> record.getMessage() + " " + record.getThrown()).collect(Collectors.toList()));
   }
}
