/*
 * Checks that dropped items join a nearby stack of the same item up to 150, with only the overflow
 * spawning, and that a different material never joins. It also checks that after a player picks up
 * part of a stack, later drops count from what is left.
 */
package me.selsarel.stacker.listener;

import static org.junit.jupiter.api.Assertions.*;

import me.selsarel.stacker.StackerServerTest;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.world.PlayerImpl;
import standin.world.Universe;

class ItemListenerTest extends StackerServerTest {

  @Test
  void droppedItemsJoinTheNearbyStackAndOnlyTheRestSpawns() {
    Item first = world().dropItem(at(0, 0), new ItemStack(Material.IRON_INGOT, 100));

    // 100 + 40 = 140 fits, so the second drop is removed and its whole amount joins the first.
    Item second = world().dropItem(at(3, 0), new ItemStack(Material.IRON_INGOT, 40));
    assertFalse(second.isValid());
    assertEquals(140, first.getItemStack().getAmount());
    assertEquals("Iron Ingot 140x", first.getCustomName());

    // Only 10 of the 64 fit under 150, so the other 54 spawn as their own drop.
    Item third = world().dropItem(at(3, 0), new ItemStack(Material.IRON_INGOT, 64));
    assertEquals(150, first.getItemStack().getAmount());
    assertTrue(third.isValid());
    assertEquals(54, third.getItemStack().getAmount());
  }

  @Test
  void aDifferentItemNeverJoinsAStack() {
    Item iron = world().dropItem(at(0, 0), new ItemStack(Material.IRON_INGOT, 5));
    Item gold = world().dropItem(at(1, 0), new ItemStack(Material.GOLD_INGOT, 4));

    assertEquals(new ItemStack(Material.IRON_INGOT, 5), iron.getItemStack());
    assertTrue(gold.isValid());
    assertEquals(4, gold.getItemStack().getAmount());
  }

  @Test
  void aPartlyPickedUpStackCountsOnFromWhatIsLeft() {
    Item diamonds = world().dropItem(at(0, 0), new ItemStack(Material.DIAMOND, 100));
    world().dropItem(at(3, 0), new ItemStack(Material.DIAMOND, 40));
    PlayerImpl player = Universe.join("Alex");
    // Slots 1 to 35 fill with dirt, leaving slot 0, so the player can take only 64 diamonds.
    for (int slot = 1; slot < 36; slot++) {
      player.getInventory().setItem(slot, new ItemStack(Material.DIRT, 64));
    }
    server.tick(10);

    assertTrue(player.pickup(diamonds));
    // 140 - 64 = 76 stay on the ground.
    assertEquals(76, diamonds.getItemStack().getAmount());
    assertEquals("Diamond 76x", diamonds.getCustomName());
    world().dropItem(at(3, 0), new ItemStack(Material.DIAMOND, 5));

    assertEquals(64, player.getInventory().getItem(0).getAmount());
    // 76 + 5 = 81: the new drop counts on from what pickup left, not from 140.
    assertEquals(81, diamonds.getItemStack().getAmount());
    assertEquals("Diamond 81x", diamonds.getCustomName());
  }
}
