/*
 * Tests the public API on a HopperWorld. Another plug-in registers a hopper at an existing hopper
 * block and the test checks the lookup, the player's list and the place event. A placed hopper
 * takes items and links through the API. An owner change is checked in the database and by who may
 * break the hopper. Suction is tested with a custom stacker provider whose single drop stands for
 * 100 ingots.
 */
package me.selsarel.upgradeablehoppers.api;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.TimeUnit;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.HopperWorld;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.UpgradeableHoppersTest;
import me.selsarel.upgradeablehoppers.api.events.hopper.HopperPlaceEvent;
import me.selsarel.upgradeablehoppers.api.handler.APIHandler;
import me.selsarel.upgradeablehoppers.api.hopper.Hopper;
import me.selsarel.upgradeablehoppers.api.stacking.ItemStackWrapper;
import me.selsarel.upgradeablehoppers.api.stacking.ItemStackerProvider;
import standin.world.PlayerImpl;

class HoppersApiImplTest extends HopperWorld {

   @Test
   void anotherPlugInRegistersAHopperForAPlayer() throws Exception {
      UpgradeableHoppersAPI api = APIHandler.getAPI();
      Events events = events();
      Plugin plugin = UpgradeableHoppers.getInstance();
      Block block = block(3, 65, 3, Material.HOPPER);

      // registerHopper returns a future; get waits up to 5 seconds for it. The two ticks let the
      // registration reach the player's list and the recorded events.
      Hopper hopper = api.registerHopper(plugin, "chunk", block, alex.getUniqueId()).get(5, TimeUnit.SECONDS);
      server.tick(2);

      assertSame(hopper, api.getHopper(block.getLocation()));
      // Casts to HopperImpl to get the id that the player's hopper map is keyed by.
      assertTrue(api.getHopperPlayer(alex).getHoppers().containsKey(((me.selsarel.upgradeablehoppers.chunk.HopperImpl) hopper).getHopperId()));
      assertSame(hopper, events.of(HopperPlaceEvent.class).get(0).getHopper());
      // A null type is rejected both at a hopper block and at a stone block.
      assertThrows(IllegalArgumentException.class, () -> api.registerHopper(plugin, null, block, alex.getUniqueId()));
      assertThrows(IllegalArgumentException.class, () -> api.registerHopper(plugin, null, block(5, 65, 5, Material.STONE), alex.getUniqueId()));
   }

   @Test
   void aHopperTakesItemsAndLinksThroughTheApi() {
      Block block = place("normal", 0, 65, 0);
      Hopper hopper = APIHandler.getAPI().getHopper(block.getLocation());

      // The null result goes with all 3 diamonds landing in slot 0, as the assert below shows.
      assertNull(hopper.insertItem(new ItemStack(Material.DIAMOND, 3)));
      assertNotNull(hopper.addLink(block(2, 65, 0, Material.CHEST), null));
      assertTrue(hopper.hasLinks());
      assertEquals(new ItemStack(Material.DIAMOND, 3), inventory(block).getItem(0));
      assertEquals(alex.getUniqueId(), hopper.getOwner());
   }

   @Test
   void anOwnerChangeMovesTheHopperBetweenThePlayers() {
      Block block = place("normal", 0, 65, 0);
      Hopper hopper = APIHandler.getAPI().getHopper(block.getLocation());
      PlayerImpl bob = joined("Bob");
      // Waits until the row with Alex as owner is saved, so the wait below sees the owner change
      // and not the first save.
      UpgradeableHoppersTest.awaitTicks(server, () -> alex.getUniqueId().toString().equals(sqlite("SELECT owner FROM world_hoppers")));

      hopper.setOwner(bob.getUniqueId());
      server.tick();
      UpgradeableHoppersTest.awaitTicks(server, () -> bob.getUniqueId().toString().equals(sqlite("SELECT owner FROM world_hoppers")));

      assertTrue(APIHandler.getAPI().getHopperPlayer(alex).getHoppers().isEmpty());
      assertEquals(1, APIHandler.getAPI().getHopperPlayer(bob).getHoppers().size());
      // Once Bob owns the hopper, Alex can no longer break it, but Bob can.
      assertFalse(alex.breakBlock(block));
      assertTrue(bob.breakBlock(block));
   }

   @Test
   void suctionTakesWholeStacksOfAStackerPlugIn() {
      // The drop lies in chunk 0,0, the same chunk as the hopper placed at 0, 65, 0.
      Item item = world().dropItem(world().getBlockAt(5, 66, 5).getLocation(), new ItemStack(Material.IRON_INGOT));
      APIHandler.getAPI().setItemStackerProvider(new ItemStackerProvider() {
         // The stacker's count starts at 100 whatever the single ingot the entity carries.
         int amount = 100;

         public String getName() {
            return "Stacker";
         }

         public ItemStack getItemStack(Item entity, int hopperStackSize) {
            // This variant gives null, so ingots can only come from the wrapper's removeAmount.
            return null;
         }

         public ItemStackWrapper getItemStack(Item entity) {
            return new ItemStackWrapper() {
               public int getAmount() {
                  return amount;
               }

               public void remove() {
                  entity.remove();
               }

               public boolean isFromStackingPlugin() {
                  return true;
               }

               public ItemStack removeAmount(int max) {
                  // With a max of 64, the first call takes 64 and leaves 36, and the next takes 36
                  // and leaves 0.
                  int taken = Math.min(max, amount);
                  amount -= taken;
                  return new ItemStack(Material.IRON_INGOT, taken);
               }
            };
         }

         public boolean addAmountToItem(Item entity, int added) {
            amount += added;
            return true;
         }
      });
      Block block = place("chunk", 0, 65, 0);

      // 300 ticks leave room for several suction passes to empty the stack.
      server.tick(300);

      // The total of 100 means the whole stacked amount arrived, not just the entity's one ingot.
      assertEquals(100, inventory(block).all(Material.IRON_INGOT).values().stream().mapToInt(ItemStack::getAmount).sum());
      assertTrue(item.isDead());
   }
}
