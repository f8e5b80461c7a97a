package me.selsarel.stacker.listener;

import static org.junit.jupiter.api.Assertions.*;

import me.selsarel.stacker.StackerServerTest;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ItemListenerTest extends StackerServerTest {

  @Test
  void droppedItemsJoinTheNearbyStackAndOnlyTheRestSpawns() {
    Item first = world().dropItem(at(0, 0), new ItemStack(Material.IRON_INGOT, 100));

    Item second = world().dropItem(at(3, 0), new ItemStack(Material.IRON_INGOT, 40));
    assertFalse(second.isValid());
    assertEquals(140, first.getItemStack().getAmount());
    assertEquals("Iron Ingot 140x", first.getCustomName());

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
}
