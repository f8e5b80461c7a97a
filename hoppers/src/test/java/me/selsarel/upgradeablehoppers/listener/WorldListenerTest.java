/*
 * Checks that hoppers in a world created after the plugin started survive an unload and reload of
 * that world. A hopper is placed in a new world, and the world is unloaded with saving. The world
 * is then created again with a hopper block at the same spot, and the plugin must restore the
 * record once the chunk loads.
 */
package me.selsarel.upgradeablehoppers.listener;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.HopperWorld;
import standin.world.Universe;
import standin.world.WorldImpl;

class WorldListenerTest extends HopperWorld {

   @Test
   void aWorldLoadedLaterKeepsItsHoppersOverAnUnload() {
      WorldImpl nether = Universe.createWorld("nether");
      server.tick();
      server.dispatchConsoleCommand("hoppers admin give Alex normal 1");
      Block ground = nether.getBlockAt(0, 64, 0);
      ground.setType(Material.STONE);
      server.tick();

      Block block = alex.placeBlock(ground, BlockFace.UP);
      server.tick();
      assertNotNull(hopper(block));

      Universe.unloadWorld(nether, true);
      nether = Universe.createWorld("nether");
      nether.setStoredType(0, 65, 0, Material.HOPPER);
      nether.loadChunk(0, 0);
      // The record is not restored at once, so the loop ticks and sleeps 10 ms up to 50 times, at
      // least 500 ms in all, before the final assert.
      for (int i = 0; i < 50 && hopper(nether.getBlockAt(0, 65, 0)) == null; i++) {
         server.tick();
         sleep(10);
      }
      assertNotNull(hopper(nether.getBlockAt(0, 65, 0)));
   }
}
