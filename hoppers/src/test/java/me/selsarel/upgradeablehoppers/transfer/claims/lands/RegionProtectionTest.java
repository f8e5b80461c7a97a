/*
 * Places Alex's hopper in Bob's land while Alex is trusted and confirms that suction works. It
 * then untrusts him and checks that a new drop stays on the ground and that Alex cannot break his
 * own hopper. Relies on prevent-untrusted-link, which LandsServer's config pairs turn on.
 */
package me.selsarel.upgradeablehoppers.transfer.claims.lands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import me.selsarel.lands.api.land.Land;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import standin.world.PlayerImpl;

/**
 * J80: with integration.prevent-untrusted-link on, suction takes no items where the hopper owner may not act. There he may
 * not break the hopper either.
 */
class RegionProtectionTest extends LandsServer {

   @Test
   void suctionAndBreakingStopWhenTheOwnerLosesTrust() {
      PlayerImpl bob = join("Bob");
      PlayerImpl alex = join("Alex");
      // Chunk 6 spans x 96 to 111, so the hopper at 97 lies inside the land.
      Land land = land(bob, new int[]{6}, alex);
      HopperImpl hopper = placeHopper(alex, "normal", 97, 1);
      world().dropItem(hopper.getLocation().add(0, 1, 0), new ItemStack(Material.DIRT));
      // 200 ticks give the suction pass time to take the first dirt.
      server.tick(200);
      assertEquals(1, count(hopper.getHopperInventory(), Material.DIRT));

      // Trust is removed on the land object itself, and the next pass already respects it.
      land.untrustPlayer(alex.getUniqueId());
      Item item = world().dropItem(hopper.getLocation().add(0, 1, 0), new ItemStack(Material.DIRT));
      server.tick(200);
      // The count stays at 1: the second dirt was not taken, and its entity is still valid.
      assertEquals(1, count(hopper.getHopperInventory(), Material.DIRT));
      assertTrue(item.isValid());

      // breakBlock returns false when refused; the block stays a hopper and the manager still
      // holds the same object.
      assertFalse(alex.breakBlock(hopper.getLocation().getBlock()));
      assertEquals(Material.HOPPER, hopper.getLocation().getBlock().getType());
      assertSame(hopper, UpgradeableHoppers.getInstance().getDatabase().getHopper(hopper.getLocation()));
   }
}
