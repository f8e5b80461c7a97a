/*
 * Checks how vanilla item moves into and out of an upgradeable hopper are treated when its only
 * link goes to a chest with a diamond filter. The move from the hopper into an unlinked chest is
 * refused. Pulls into the hopper from the chest above and from a furnace are allowed or refused
 * item by item.
 */
package me.selsarel.upgradeablehoppers.listeners.inventory;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.HopperWorld;
import standin.world.Universe;

class HopperInventoryListenerTest extends HopperWorld {

   @Test
   void vanillaMovesFollowTheLinksAndFilters() {
      Block block = place("normal", 0, 65, 0);
      Block chest = block(0, 64, 1, Material.CHEST);
      hopper(block).addLink(block(2, 65, 0, Material.CHEST), alex).addFilterItem(new ItemStack(Material.DIAMOND));
      inventory(block).addItem(new ItemStack(Material.DIAMOND, 2));

      // The chest at 0, 64, 1 is not the linked one, so this move out of the hopper is refused.
      assertFalse(Universe.moveItem(inventory(block), inventory(chest), true));

      Block above = block(0, 66, 0, Material.CHEST);
      inventory(above).addItem(new ItemStack(Material.DIRT, 2));
      assertTrue(Universe.moveItem(inventory(above), inventory(block), false));

      Block furnace = block(1, 66, 0, Material.FURNACE);
      inventory(furnace).setItem(2, new ItemStack(Material.IRON_INGOT, 2));
      // Iron ingots in the furnace's slot 2 are refused, while diamonds, the link's filter item,
      // in the same slot are taken in.
      assertFalse(Universe.moveItem(inventory(furnace), inventory(block), false));
      inventory(furnace).setItem(2, new ItemStack(Material.DIAMOND, 2));
      assertTrue(Universe.moveItem(inventory(furnace), inventory(block), false));
   }
}
