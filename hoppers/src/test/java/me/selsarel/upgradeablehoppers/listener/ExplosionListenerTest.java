/*
 * Exercises explosions against a linked hopper. A blast at the linked chest removes only the link.
 * A blast at the hopper itself removes its record, fires a break event with the explosion reason
 * and drops a named hopper item.
 */
package me.selsarel.upgradeablehoppers.listener;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.HopperWorld;
import me.selsarel.upgradeablehoppers.api.events.hopper.HopperBreakEvent;

class ExplosionListenerTest extends HopperWorld {

   @Test
   void aBlastDestroysTheHopperAndTheLinksOfBlownUpTargets() {
      Block block = place("normal", 0, 65, 0);
      // The chest sits 20 blocks away, so the power-2 blast around it does not reach the hopper at
      // the origin.
      Block target = block(20, 65, 0, Material.CHEST);
      hopper(block).addLink(target, alex);
      Events events = events();

      world().explode(target.getLocation(), 2, null);
      assertEquals(0, hopper(block).getLinkCount());

      world().explode(block.getLocation(), 2, null);
      assertNull(hopper(block));
      assertEquals(HopperBreakEvent.Reason.EXPLOSION, events.of(HopperBreakEvent.class).get(0).getReason());
      // A named item entity shows that the hopper dropped as the plugin's item, which carries a
      // display name, rather than as a plain block.
      assertTrue(world().getEntitiesByClass(Item.class).stream().anyMatch(i -> i.getItemStack().getItemMeta().hasDisplayName()));
   }
}
