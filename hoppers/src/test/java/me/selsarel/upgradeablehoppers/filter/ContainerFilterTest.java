/*
 * Checks that a chunk hopper linked to a furnace and a brewing stand sorts each item into the slot
 * that block uses. Items the links cannot take stay in the hopper.
 */
package me.selsarel.upgradeablehoppers.filter;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.HopperWorld;

class ContainerFilterTest extends HopperWorld {

   @Test
   void furnaceAndBrewingStandLinksFillTheRightSlots() {
      Block block = place("chunk", 0, 65, 0);
      Block furnace = block(2, 65, 0, Material.FURNACE);
      Block stand = block(-2, 65, 0, Material.BREWING_STAND);
      hopper(block).addLink(furnace, alex);
      hopper(block).addLink(stand, alex);
      inventory(block).addItem(new ItemStack(Material.COAL, 3), new ItemStack(Material.IRON_ORE, 2),
            new ItemStack(Material.POTION, 1), new ItemStack(Material.BLAZE_POWDER, 1), new ItemStack(Material.DIRT, 1));

      // The assertions expect every transfer to have finished within this many ticks.
      server.tick(241 * 3);

      Inventory fuel = inventory(furnace);
      // Furnace slot 0 is the smelting input and slot 1 the fuel, so ore and coal must end up
      // split between them.
      assertEquals(new ItemStack(Material.IRON_ORE, 2), fuel.getItem(0));
      assertEquals(new ItemStack(Material.COAL, 3), fuel.getItem(1));
      assertEquals(new ItemStack(Material.POTION, 1), inventory(stand).getItem(0));
      // The potion goes to a bottle slot and blaze powder to brewing stand slot 4, its fuel slot.
      assertEquals(new ItemStack(Material.BLAZE_POWDER, 1), inventory(stand).getItem(4));
      // Dirt fits no slot of either block and is left in the hopper.
      assertTrue(inventory(block).contains(Material.DIRT));
   }
}
