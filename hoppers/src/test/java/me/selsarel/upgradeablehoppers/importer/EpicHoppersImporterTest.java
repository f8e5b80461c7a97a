/*
 * Runs the EpicHoppers import command against two hoppers held by a loaded EpicHoppers plugin,
 * then restarts and checks the result. Only the hopper with an owner may come back, as a normal
 * hopper owned by the same UUID. The stored hopper data is read only when a chunk loads after the
 * restart, so the test places hopper blocks, loads the chunk and waits for the hopper to appear.
 */
package me.selsarel.upgradeablehoppers.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import com.songoda.epichoppers.EpicHoppers;
import com.songoda.epichoppers.hopper.Hopper;
import com.songoda.epichoppers.hopper.levels.Level;

import me.selsarel.upgradeablehoppers.ServerTest;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.UpgradeableHoppersTest;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.config.hopper.HopperSetting;

class EpicHoppersImporterTest extends ServerTest {

   /** "hoppers admin import EpicHoppers", then a restart: an EpicHoppers hopper with an owner is a normal hopper at the
    * highest levels its values reach; one without owner is left out. */
   @Test
   void importedHoppersAreThereAfterTheRestart() throws Exception {
      File epicHoppers = new File(folder, "epichoppers");
      epicHoppers.mkdirs();
      Files.writeString(new File(epicHoppers, "plugin.yml").toPath(), "name: EpicHoppers\nmain: com.songoda.epichoppers.EpicHoppers\nversion: \"1.0\"\n");
      server.loadPlugin(epicHoppers);
      UUID alex = UUID.randomUUID();
      EpicHoppers.getInstance().getHopperManager().addHopper(new Hopper(7, world(), 5, 65, 5, alex, new Level(2, 40, 10, 3)));
      // This hopper has a null owner and must not be imported.
      EpicHoppers.getInstance().getHopperManager().addHopper(new Hopper(8, world(), 6, 65, 5, null, new Level(1, 8, 1, 1)));

      server.dispatchConsoleCommand("hoppers admin import EpicHoppers");
      // The import finishes later than the dispatch; waiting for "has been finished" in the
      // console makes sure everything is saved before the stop.
      UpgradeableHoppersTest.awaitTicks(server, () -> server.getConsoleMessages().stream().anyMatch(line -> line.contains("has been finished")));
      server.stop();

      server = start(folder);
      // Hopper blocks are written into the world before the chunk loads, so both locations hold
      // hoppers when the plugin reads the chunk.
      world().setStoredType(5, 65, 5, Material.HOPPER);
      world().setStoredType(6, 65, 5, Material.HOPPER);
      world().getChunkAt(0, 0);
      Location at = new Location(world(), 5, 65, 5);
      // The hopper is not there as soon as the chunk loads, so the test ticks until the database
      // returns it.
      UpgradeableHoppersTest.awaitTicks(server, () -> UpgradeableHoppers.getInstance().getDatabase().getHopper(at) != null);
      HopperImpl hopper = UpgradeableHoppers.getInstance().getDatabase().getHopper(at);
      assertEquals(alex, hopper.getOwner());
      assertEquals("normal", hopper.getTypeKey());
      // The first hopper's imported values give 3 links, a link distance of 32 and a transfer
      // amount of 8.
      assertEquals(List.of(3, 32, 8), List.of(hopper.getSetting(HopperSetting.LINKS_AMOUNT).value, hopper.getSetting(HopperSetting.LINK_DISTANCE).value, hopper.getSetting(HopperSetting.TRANSFER_AMOUNT).value));
      // The owner's player record must list the hopper id too, not only the hopper record name the
      // owner.
      assertTrue(UpgradeableHoppers.getInstance().getDatabase().getPlayer(alex).getHoppers().containsKey(hopper.getHopperId()));
      assertNull(UpgradeableHoppers.getInstance().getDatabase().getHopper(new Location(world(), 6, 65, 5)));
      UpgradeableHoppersTest.assertClean(server);
   }
}
