/*
 * Covers item suction by the chunk hopper type. The timed task pulls items already lying in the
 * hopper's chunk, items dropped after placement are captured at once, and link filters decide
 * whether an item is taken, left or deleted. Each test places a hopper at 0, 65, 0 and then checks
 * whether the item entities are dead and what the hopper's slots hold.
 */
package me.selsarel.upgradeablehoppers.task;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.HopperWorld;
import me.selsarel.upgradeablehoppers.api.enums.HopperFlag;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;

class ItemSuctionTaskTest extends HopperWorld {

   @Test
   void aChunkHopperTakesLyingItemsOfItsChunkOnly() {
      // x 12 lies in chunk 0 (blocks 0 to 15) and x 20 in chunk 1, so only the iron shares the
      // hopper's chunk.
      Item near = world().dropItem(world().getBlockAt(12, 66, 3).getLocation(), new ItemStack(Material.IRON_INGOT, 3));
      Item far = world().dropItem(world().getBlockAt(20, 66, 3).getLocation(), new ItemStack(Material.GOLD_INGOT, 3));
      Block block = place("chunk", 0, 65, 0);

      // Both items exist before the hopper is placed, so only the periodic pass within 300 ticks
      // can collect them.
      server.tick(300);

      assertTrue(near.isDead());
      assertFalse(far.isDead());
      assertEquals(new ItemStack(Material.IRON_INGOT, 3), inventory(block).getItem(0));
   }

   @Test
   void aNewItemGoesStraightIntoAChunkHopper() {
      Block block = place("chunk", 0, 65, 0);

      // No tick runs after the drop, so the item must be taken while it spawns.
      Item item = world().dropItem(block.getLocation().add(3.5, 1, 3.5), new ItemStack(Material.IRON_INGOT, 2));

      assertTrue(item.isDead());
      assertEquals(new ItemStack(Material.IRON_INGOT, 2), inventory(block).getItem(0));
   }

   @Test
   void filteredItemsStayOrAreDeletedWithFilterDelete() {
      Block block = place("chunk", 0, 65, 0);
      HopperImpl hopper = hopper(block);
      // Only diamonds pass this link's filter, so other items are refused when they are dropped.
      hopper.addLink(block(2, 65, 0, Material.CHEST), alex).addFilterItem(new ItemStack(Material.DIAMOND));

      Item kept = world().dropItem(block.getLocation().add(3.5, 1, 3.5), new ItemStack(Material.DIRT, 2));
      assertFalse(kept.isDead());
      Item taken = world().dropItem(block.getLocation().add(3.5, 1, 3.5), new ItemStack(Material.DIAMOND, 2));
      assertTrue(taken.isDead());

      // With FILTER_DELETE on, the next pass removes the refused dirt. Slot 1 stays empty, which
      // shows the dirt was destroyed and not stored.
      hopper.setFlag(HopperFlag.FILTER_DELETE, true);
      server.tick(300);
      assertTrue(kept.isDead());
      assertNull(inventory(block).getItem(1));
   }
}
