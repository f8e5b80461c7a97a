/*
 * Tests the periodic transfer task on a HopperWorld fixture: a hopper is linked to chests, and the
 * test counts what arrives after a fixed number of ticks. The first test compares links taking
 * turns with the INSERT_BY_ORDER flag. The second shows that a cooldown set on an item blocks
 * space until the periodic clear.
 */
package me.selsarel.upgradeablehoppers.task;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.HopperWorld;
import me.selsarel.upgradeablehoppers.api.enums.HopperFlag;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.hopper3.AbstractNamedHopper;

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

      // After 160 ticks each chest holds 1 diamond, so two moves went out, one to each link in
      // turn.
      server.tick(160);
      assertEquals(1, inventory(first).getItem(0).getAmount());
      assertEquals(1, inventory(second).getItem(0).getAmount());

      hopper.setFlag(HopperFlag.INSERT_BY_ORDER, true);
      server.tick(160);
      // With the flag on, both moves of the next 160 ticks go to the first link: 1 + 2 = 3, while
      // the second chest stays at 1.
      assertEquals(3, inventory(first).getItem(0).getAmount());
      assertEquals(1, inventory(second).getItem(0).getAmount());
   }

   /** With optimization.full-cooldown, the full cache (the items' transfer cooldowns) is cleared every five minutes. */
   @Test
   void theFullCacheIsClearedEveryFiveMinutes() {
      // Turns on the static switch that the full cache depends on.
      AbstractNamedHopper.cooldownEnabled = true;
      HopperImpl hopper = hopper(place("normal", 0, 65, 0));
      ItemStack diamond = new ItemStack(Material.DIAMOND);
      // 5990 ticks is 10 short of 6000, which is five minutes at 20 ticks a second, so the
      // cooldown is set just before the clear.
      server.tick(5990);
      hopper.setCooldown(diamond);
      assertEquals(0, hopper.getAvailableSpace(diamond, 1));
      // 20 more ticks pass tick 6000. After the clear, the same query reports 64 instead of 0.
      server.tick(20);
      assertEquals(64, hopper.getAvailableSpace(diamond, 1));
   }
}
