/*
 * Checks linked hoppers against chests from the AdvancedChests and WildChests plug-ins, whose
 * items live in the plug-in's storage and not in the block's own inventory. The hopper helper
 * places a normal hopper with cobblestone, links it to a chest at x + 2 and starts one pull from a
 * chest above. Each test ticks 100 times and checks counts in both storages and in the hopper.
 * Tests use different x positions so their hoppers and chests do not overlap.
 */
package me.selsarel.upgradeablehoppers.integration.strategy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import com.bgsoftware.wildchests.api.WildChestsAPI;
import com.bgsoftware.wildchests.api.objects.chests.Chest;
import me.selsarel.upgradeablehoppers.PluginsServerTest;
import me.selsarel.upgradeablehoppers.api.enums.HopperFlag;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import standin.world.PlayerImpl;
import standin.world.Universe;
import us.lynuxcraft.deadsilenceiv.advancedchests.AdvancedChestsAPI;
import us.lynuxcraft.deadsilenceiv.advancedchests.ChestManager;
import us.lynuxcraft.deadsilenceiv.advancedchests.chest.AdvancedChest;

/**
 * J76, J77: linked hoppers put items into and pull them from the storage of AdvancedChests and WildChests chests;
 * items the hopper's links refuse stay there, or are voided when the hopper deletes filtered items.
 */
class ChestPluginsTest extends PluginsServerTest {

   private static final ItemStack COBBLE = new ItemStack(Material.COBBLESTONE);
   private static final ItemStack DIRT = new ItemStack(Material.DIRT);

   @Override
   protected String[] standIns() {
      // AdvancedChests and WildChests are the two plug-ins these tests need loaded.
      return new String[]{"advancedchests", "wildchests"};
   }

   @Override
   protected String[] config() {
      // pulls from containers go through the transfer handler
      return new String[]{"item-pull-amount: false", "item-pull-amount: true"};
   }

   private Block chest(int x, int y, int z) {
      Block block = world().getBlockAt(x, y, z);
      block.setType(Material.CHEST);
      return block;
   }

   private static Inventory inventory(Block block) {
      return ((Container) block.getState()).getInventory();
   }

   /** The hopper gets cobblestone to push into a chest linked at x + 2, and pulls from a chest above it. */
   private HopperImpl hopper(PlayerImpl player, int x, Block linked) {
      HopperImpl hopper = placeHopper(player, "normal", x, 0);
      // addLink returns null when the link cannot be made, which would make every later count
      // meaningless.
      assertNotNull(hopper.addLink(linked, player));
      hopper.getHopperInventory().addItem(new ItemStack(Material.COBBLESTONE, 5));
      Block above = chest(x, 66, 0);
      inventory(above).addItem(new ItemStack(Material.DIRT));
      // Starts one pull from the chest above into the hopper; the tests expect that item to come
      // from the plug-in storage, 10 dirt becoming 9.
      Universe.moveItem(inventory(above), hopper.getHopperInventory(), false);
      return hopper;
   }

   @Test
   void advancedChestsStorageIsFilledAndPulledAndItsRemovalDeletesTheLink() {
      ChestManager chests = AdvancedChestsAPI.getChestManager();
      Block linked = chest(2, 65, 0);
      AdvancedChest target = chests.createAdvancedChest(linked.getLocation(), 1000);
      AdvancedChest source = chests.createAdvancedChest(world().getBlockAt(0, 66, 0).getLocation(), 1000);
      source.add(DIRT, 10);
      HopperImpl hopper = hopper(join("Alex"), 0, linked);
      // two transfer runs of one item
      server.tick(100);
      assertEquals(2, target.getAmount(COBBLE));
      // The pushed cobblestone must go to the plug-in storage only, so the block's own inventory
      // holds none.
      assertEquals(0, count(inventory(linked), Material.COBBLESTONE));
      assertEquals(9, source.getAmount(DIRT));
      assertEquals(1, count(hopper.getHopperInventory(), Material.DIRT));

      chests.removeAdvancedChest(linked.getLocation());
      // Removing the plug-in chest also deletes the hopper's link to that block.
      assertEquals(0, hopper.getLinkCount());
   }

   @Test
   void wildChestsChestIsFilledAndPulled() {
      Block linked = chest(10, 65, 0);
      Chest target = WildChestsAPI.placeChest(linked.getLocation(), 27);
      Chest source = WildChestsAPI.placeChest(world().getBlockAt(8, 66, 0).getLocation(), 27);
      source.addItems(new ItemStack(Material.DIRT, 10));
      HopperImpl hopper = hopper(join("Alex"), 8, linked);
      server.tick(100);
      // Slot 0 of the WildChests target holds the 2 pushed cobblestone.
      assertEquals(2, target.getContents()[0].getAmount());
      assertEquals(9, source.getContents()[0].getAmount());
      assertEquals(1, count(hopper.getHopperInventory(), Material.DIRT));
   }

   @Test
   void filteredItemsAreSkippedOrVoidedWhenTheHopperDeletesThem() {
      Chest source = WildChestsAPI.placeChest(world().getBlockAt(16, 66, 0).getLocation(), 27);
      source.addItems(new ItemStack(Material.STONE, 5), new ItemStack(Material.DIRT, 5));
      HopperImpl hopper = hopper(join("Alex"), 16, chest(18, 65, 0));
      // With dirt as the filter item, only dirt passes the link, so stone is refused.
      hopper.getLinkList().get(0).addFilterItem(DIRT);
      server.tick(100);
      assertEquals(5, source.getContents()[0].getAmount());
      // Stone in slot 0 stays at 5 while one dirt leaves slot 1, 5 becoming 4.
      assertEquals(4, source.getContents()[1].getAmount());

      hopper.addFlag(HopperFlag.FILTER_DELETE);
      // The flag does not act on its own; a new pull is started so the refused stone is handled
      // again.
      Universe.moveItem(inventory(world().getBlockAt(16, 66, 0)), hopper.getHopperInventory(), false);
      server.tick(100);
      // With FILTER_DELETE set, the refused stone is removed from slot 0 instead of staying there.
      assertNull(source.getContents()[0]);
   }
}
