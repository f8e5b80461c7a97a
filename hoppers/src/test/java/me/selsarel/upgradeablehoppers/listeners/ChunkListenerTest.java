/*
 * Checks that a linked hopper stops sending items while its chunk is unloaded and resumes once the
 * chunk loads again.
 */
package me.selsarel.upgradeablehoppers.listeners;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.HopperWorld;

class ChunkListenerTest extends HopperWorld {

   @Test
   void hoppersPauseWhileTheirChunkIsUnloaded() {
      Block block = place("chunk", 0, 65, 0);
      Block chest = block(2, 65, 0, Material.CHEST);
      hopper(block).addLink(chest, alex);
      inventory(block).addItem(new ItemStack(Material.DIAMOND, 64));

      world().unloadChunk(0, 0);
      // 500 ticks with the chunk unloaded must move nothing into the chest. After the reload, 250
      // ticks must have moved exactly 8 of the 64 diamonds.
      server.tick(500);
      assertNull(inventory(chest).getItem(0));

      world().loadChunk(0, 0);
      server.tick(250);
      assertEquals(new ItemStack(Material.DIAMOND, 8), inventory(chest).getItem(0));
   }
}
