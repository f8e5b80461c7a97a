/*
 * Checks that, with pause-on-signal on, powered redstone beside a linked hopper stops its
 * transfers, and that they resume once the power drops.
 */
package me.selsarel.upgradeablehoppers.listeners2;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.HopperWorld;
import standin.world.BlockImpl;

class RedstoneListenerTest extends HopperWorld {

   @Override
   protected String[] edits() {
      return new String[]{"config.yml", "pause-on-signal: false", "pause-on-signal: true"};
   }

   @Test
   void aSignalBesideTheHopperPausesItsTransfers() {
      Block block = place("normal", 0, 65, 0);
      Block chest = block(2, 65, 0, Material.CHEST);
      hopper(block).addLink(chest, alex);
      inventory(block).addItem(new ItemStack(Material.DIAMOND, 5));
      // The wire sits at x -1, directly beside the hopper at the origin, and its current is set by
      // hand.
      BlockImpl wire = (BlockImpl) block(-1, 65, 0, Material.REDSTONE_WIRE);

      wire.setRedstoneCurrent(15);
      server.tick(200);
      // 200 ticks at a current of 15 move nothing. After the current falls to 0, 81 ticks are
      // enough for the first item to arrive.
      assertNull(inventory(chest).getItem(0));

      wire.setRedstoneCurrent(0);
      server.tick(81);
      assertNotNull(inventory(chest).getItem(0));
   }
}
