/*
 * Enables two item stacker plug-ins and checks that hopper suction reads a dropped item's stack
 * size from the stacker picked first. The same entity gets 100 from WildStacker and 50 from
 * RoseStacker, so a hopper count of 100 shows WildStacker was chosen.
 */
package me.selsarel.upgradeablehoppers.transfer.stacking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import com.bgsoftware.wildstacker.api.WildStackerAPI;
import dev.rosewood.rosestacker.api.RoseStackerAPI;
import me.selsarel.upgradeablehoppers.PluginsServerTest;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;

/**
 * J74: suction takes whole stacked item entities through the stacker plug-in chosen one tick after enable.
 */
class ItemStackerTest extends PluginsServerTest {

   @Override
   protected String[] standIns() {
      return new String[]{"wildstacker", "rosestacker"};
   }

   @Override
   protected String[] hoppers() {
      return new String[]{"{value: 0, cost: 0}", "{value: 1, cost: 0}"};
   }

   /**
    * Each call joins Alex and places a new normal hopper at 0, 0.
    */
   HopperImpl hopper() {
      return placeHopper(join("Alex"), "normal", 0, 0);
   }

   Item drop(HopperImpl hopper, Material material) {
      // Drops a single item one block above the hopper; the stack size is then set through the
      // stacker APIs.
      return world().dropItem(hopper.getLocation().add(0, 1, 0), new ItemStack(material, 1));
   }

   @Test
   void suctionTakesTheChosenStackersAmount() {
      check();
   }

   /** By default the first enabled stacker in the fixed order wins. */
   void check() {
      HopperImpl hopper = hopper();
      Item item = drop(hopper, Material.COBBLESTONE);
      WildStackerAPI.getStackedItem(item).setStackAmount(100, false);
      RoseStackerAPI.getInstance().createStackedItem(item, 50);
      // The 200 ticks run after the stacker choice made one tick after enable, and they include a
      // suction pass.
      server.tick(200);
      assertEquals(100, count(hopper.getHopperInventory(), Material.COBBLESTONE));
      // The whole stacked entity is consumed, not one item taken from it.
      assertFalse(item.isValid());
   }
}
