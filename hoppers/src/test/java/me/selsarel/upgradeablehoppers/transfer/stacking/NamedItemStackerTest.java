package me.selsarel.upgradeablehoppers.transfer.stacking;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Item;

import dev.rosewood.rosestacker.api.RoseStackerAPI;
import fr.maxlego08.zitemstacker.StandInItemManager;
import fr.maxlego08.zitemstacker.ZItemStackerStandIn;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;

/**
 * J74: with integration.item-stacker naming a plug-in, only that one is used, and suction takes only what fits.
 */
class NamedItemStackerTest extends ItemStackerTest {

   @Override
   protected String[] standIns() {
      return new String[]{"rosestacker", "zitemstacker"};
   }

   @Override
   protected String[] config() {
      return new String[]{"item-stacker: default", "item-stacker: zitemstacker"};
   }

   @Override
   void check() {
      HopperImpl hopper = hopper();
      Item item = drop(hopper, Material.COBBLESTONE);
      // One item is counted by both plug-ins, 50 here and 400 below, so whichever count changes
      // shows which plug-in the hopper used.
      RoseStackerAPI.getInstance().createStackedItem(item, 50);
      StandInItemManager manager = ((ZItemStackerStandIn) Bukkit.getPluginManager().getPlugin("zItemStacker")).getItemManager();
      manager.track(item, 400);
      server.tick(200);
      // five slots of 64
      assertEquals(320, count(hopper.getHopperInventory(), Material.COBBLESTONE));
      // 400 - 320 = 80 stay on the ground in zItemStacker's count.
      assertEquals(80, manager.getItem(item).get().getAmount());
      // RoseStacker's 50 is left as it was.
      assertEquals(50, RoseStackerAPI.getInstance().getStackedItem(item).getStackSize());
   }
}
