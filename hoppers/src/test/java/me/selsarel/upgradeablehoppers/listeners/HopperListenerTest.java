/*
 * Drives the block listener through simulated players. Placing a hopper item creates an owned
 * record that counts against the owner's permission limit, and breaking gives the item back and
 * drops the contents. Strangers need a bypass permission to break a hopper. Menu clicks arm a link
 * or unlink mode that the next right click on a container completes. Link rows reach SQLite off
 * the main thread, so those checks poll the world_links table instead of reading it once.
 */
package me.selsarel.upgradeablehoppers.listeners;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Item;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.HopperWorld;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.UpgradeableHoppersTest;
import me.selsarel.upgradeablehoppers.api.events.hopper.HopperBreakEvent;
import me.selsarel.upgradeablehoppers.api.events.hopper.HopperPlaceEvent;
import me.selsarel.upgradeablehoppers.api.events.hopper.link.LinkCreationEvent;
import me.selsarel.upgradeablehoppers.api.events.hopper.link.LinkDeletionEvent;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.player.PlayerHoppers;
import standin.world.PlayerImpl;

class HopperListenerTest extends HopperWorld {

   /**
    * Looks up the player's record in the plugin's database by UUID. The record holds the owned
    * hopper ids, their count and the hopper currently armed for linking.
    */
   private PlayerHoppers session(PlayerImpl player) {
      return UpgradeableHoppers.getInstance().getDatabase().getPlayer(player.getUniqueId());
   }

   @Test
   void placingAHopperItemMakesAnUpgradeableHopperOfItsOwner() {
      Events events = events();
      Block block = place("chunk", 0, 65, 0);

      HopperImpl hopper = hopper(block);
      assertEquals("chunk", hopper.getTypeKey());
      assertEquals(alex.getUniqueId(), hopper.getOwner());
      assertTrue(session(alex).getHopperIds().contains(hopper.getHopperId()));
      // The event must carry the very object the database holds.
      assertSame(hopper, events.of(HopperPlaceEvent.class).get(0).getHopper());
   }

   @Test
   void placingIsRefusedAtTheLimitOrWhenAPlugInCancels() {
      // Without the hoppers.5 permission the limit falls to 0, as the refusal message shows.
      alex.unsetPermission("uhoppers.hoppers.5");
      assertNull(place("normal", 0, 65, 0));
      assertTrue(alex.getMessages().contains("§cYou can't own more hoppers. Your limit is 0."));

      alex.setPermission("uhoppers.hoppers.5", true);
      // A listener that cancels HopperPlaceEvent must leave no block, no record and no count
      // behind, so a refused place is fully undone.
      events().cancel.add(HopperPlaceEvent.class);
      assertNull(place("normal", 0, 65, 0));
      assertEquals(Material.AIR, world().getBlockAt(0, 65, 0).getType());
      assertNull(hopper(world().getBlockAt(0, 65, 0)));
      assertEquals(0, session(alex).getHopperCount());
   }

   @Test
   void aReturningPlayerPlacesUpToTheLimitAgain() {
      place("normal", 0, 65, 0);
      // Quitting and rejoining reloads the player's record, and the hopper placed before the quit
      // must still count. With a limit of 2, that old hopper plus the one at x 3 make 2, so the
      // one at x 6 is refused.
      alex.quit();
      server.tick();
      alex = joined("Alex");
      alex.unsetPermission("uhoppers.hoppers.5");
      alex.setPermission("uhoppers.hoppers.2", true);

      assertNotNull(place("normal", 3, 65, 0));
      assertNull(place("normal", 6, 65, 0));
      assertEquals(2, session(alex).getHopperCount());
   }

   @Test
   void breakingGivesTheItemBackAndDropsTheContents() {
      Events events = events();
      Block block = place("normal", 0, 65, 0);
      inventory(block).addItem(new ItemStack(Material.DIRT, 5));
      // Clearing the inventory first makes first(Material.HOPPER) find the returned hopper item
      // rather than any hopper already held.
      alex.getInventory().clear();

      assertTrue(alex.breakBlock(block));

      assertEquals(Material.AIR, block.getType());
      assertNull(hopper(block));
      assertEquals(0, session(alex).getHopperCount());
      assertEquals(HopperBreakEvent.Reason.PLAYER, events.of(HopperBreakEvent.class).get(0).getReason());
      ItemStack item = alex.getInventory().getItem(alex.getInventory().first(Material.HOPPER));
      assertEquals("§7Upgradeable Hopper", item.getItemMeta().getDisplayName());
      // The five dirt must be the only item entity, so the hopper item has to go to the inventory
      // rather than drop.
      List<ItemStack> dropped = world().getEntitiesByClass(Item.class).stream().map(Item::getItemStack).toList();
      assertEquals(List.of(new ItemStack(Material.DIRT, 5)), dropped);
   }

   @Test
   void aStrangerNeedsTheBypassPermissionToBreak() {
      Block block = place("normal", 0, 65, 0);
      PlayerImpl bob = joined("Bob");

      // Bob is not the owner, so the break is refused and the record stays.
      assertFalse(bob.breakBlock(block));
      assertNotNull(hopper(block));

      // The permission is spelt with upper-case BREAK, exactly as written here.
      bob.setPermission("uhoppers.bypass.BREAK", true);
      assertTrue(bob.breakBlock(block));
      assertEquals(Material.HOPPER, bob.getInventory().getItem(bob.getInventory().first(Material.HOPPER)).getType());
   }

   @Test
   void theMenuArmsLinkAndUnlinkClicksOnAContainer() throws InterruptedException {
      Events events = events();
      Block block = place("normal", 0, 65, 0);
      Block chest = block(2, 65, 0, Material.CHEST);

      // Right-clicking the hopper opens its menu, and the tick lets it open before slot 10 is
      // clicked. Closing the menu leaves link mode armed for the next right click.
      alex.rightClick(block, BlockFace.UP);
      server.tick();
      alex.clickSlot(10, ClickType.LEFT);
      alex.closeInventory();
      alex.rightClick(chest, BlockFace.UP);

      HopperImpl hopper = hopper(block);
      assertEquals(1, hopper.getLinkCount());
      assertEquals(1, events.of(LinkCreationEvent.class).size());
      // Finishing the link clears the armed hopper from the player's session.
      assertNull(session(alex).getCurrentHopper());
      inventory(block).addItem(new ItemStack(Material.DIAMOND, 2));
      // Two diamonds are put in, and exactly one reaches the chest within 81 ticks, which shows a
      // single transfer of one item.
      server.tick(81);
      assertEquals(new ItemStack(Material.DIAMOND, 1), inventory(chest).getItem(0));
      // The link row is written off the main thread, so the table is polled until it holds one
      // row.
      UpgradeableHoppersTest.awaitTicks(server, () -> "1".equals(sqlite("SELECT COUNT(*) FROM world_links")));

      alex.rightClick(block, BlockFace.UP);
      server.tick();
      // A right click on slot 10 arms unlinking instead, and the following chest click deletes the
      // link with reason PLAYER.
      alex.clickSlot(10, ClickType.RIGHT);
      alex.closeInventory();
      alex.rightClick(chest, BlockFace.UP);

      assertEquals(0, hopper.getLinkCount());
      server.tick();
      // Ticking and waiting for async tasks lets the deletion finish before its event and the row
      // count are checked.
      server.awaitAsyncTasks(1000);
      assertEquals(LinkDeletionEvent.Reason.PLAYER, events.of(LinkDeletionEvent.class).get(0).getReason());
      UpgradeableHoppersTest.awaitTicks(server, () -> "0".equals(sqlite("SELECT COUNT(*) FROM world_links")));
   }

   @Test
   void linkClicksAreRefusedOnTheHopperItselfBeyondReachAndOverTheLinkLimit() {
      Block block = place("normal", 0, 65, 0);
      // 17 blocks along x is one beyond the maximum distance of 16 that the refusal message names,
      // while the chest at x 2 is within reach.
      Block far = block(17, 65, 0, Material.CHEST);
      Block near = block(2, 65, 0, Material.CHEST);
      Block second = block(-2, 65, 0, Material.BARREL);
      alex.rightClick(block, BlockFace.UP);
      server.tick();
      // Shift-left on slot 10 arms link mode. The four right clicks that follow go to the hopper
      // itself, the far chest, the near chest and the barrel, in that order.
      alex.clickSlot(10, ClickType.SHIFT_LEFT);
      alex.closeInventory();

      alex.rightClick(block, BlockFace.UP);
      alex.rightClick(far, BlockFace.UP);
      alex.rightClick(near, BlockFace.UP);
      alex.rightClick(second, BlockFace.UP);

      HopperImpl hopper = hopper(block);
      // Only the near chest ends up linked: the hopper and the far chest are refused with the
      // messages below, and the barrel adds no second link.
      assertEquals(1, hopper.getLinkCount());
      assertEquals(near.getLocation(), hopper.getLinkList().get(0).getLinkPosition().toLocation());
      assertTrue(alex.getMessages().contains("§cThe container is too far away. Maximum distance: 16"));
      assertTrue(alex.getMessages().contains("§cA hopper can't be linked to itself."));
   }

   @Test
   void breakingALinkedContainerRemovesTheLink() {
      Block block = place("normal", 0, 65, 0);
      Block chest = block(2, 65, 0, Material.CHEST);
      hopper(block).addLink(chest, alex);

      // Breaking the container itself must drop the hopper's link to it.
      assertTrue(alex.breakBlock(chest));

      assertEquals(0, hopper(block).getLinkCount());
   }
}
