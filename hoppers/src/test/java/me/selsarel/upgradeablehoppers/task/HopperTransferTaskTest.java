package me.selsarel.upgradeablehoppers.task;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.HopperWorld;
import me.selsarel.upgradeablehoppers.api.enums.HopperFlag;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;

class HopperTransferTaskTest extends HopperWorld {

   @Test
   void severalLinksTakeTurnsUnlessFilledInOrder() {
      Block block = place("normal", 0, 65, 0);
      Block first = block(2, 65, 0, Material.CHEST);
      Block second = block(-2, 65, 0, Material.CHEST);
      HopperImpl hopper = hopper(block);
      hopper.addLink(first, alex);
      hopper.addLink(second, alex);
      inventory(block).addItem(new ItemStack(Material.DIAMOND, 10));

      server.tick(160);
      assertEquals(1, inventory(first).getItem(0).getAmount());
      assertEquals(1, inventory(second).getItem(0).getAmount());

      hopper.setFlag(HopperFlag.INSERT_BY_ORDER, true);
      server.tick(160);
      assertEquals(3, inventory(first).getItem(0).getAmount());
      assertEquals(1, inventory(second).getItem(0).getAmount());
   }
}
