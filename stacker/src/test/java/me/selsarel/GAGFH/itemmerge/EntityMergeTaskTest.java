/*
 * Runs one merge cycle over three wither skeletons a few blocks apart, one 20 blocks off, and
 * three ingot drops. It then checks that the near mobs became one named, registered stack of 3,
 * that the far mob stayed unnamed, that the two iron drops became one of 5, and that the gold
 * stayed apart.
 */
package me.selsarel.GAGFH.itemmerge;

import static org.junit.jupiter.api.Assertions.*;
import static org.bukkit.entity.EntityType.WITHER_SKELETON;

import java.util.Collection;

import me.selsarel.stacker.StackerServerTest;

import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class EntityMergeTaskTest extends StackerServerTest {

  @Test
  void nearbyMobsAndSimilarItemsMergeIntoOneNamedStack() throws Exception {
    spawn(WITHER_SKELETON, 0, 0);
    spawn(WITHER_SKELETON, 2, 0);
    spawn(WITHER_SKELETON, 0, 3);
    LivingEntity far = spawn(WITHER_SKELETON, 20, 0);
    Item iron = world().dropItem(at(0, 30), new ItemStack(Material.IRON_INGOT, 3));
    // Both drops spawn far off and are then moved beside the iron, so the drop-time item listener
    // cannot join them and only the merge task can.
    Item rolled = world().dropItem(at(40, 30), new ItemStack(Material.IRON_INGOT, 2));
    Item gold = world().dropItem(at(80, 30), new ItemStack(Material.GOLD_INGOT));
    ((standin.world.EntityImpl) rolled).setLocation(at(2, 30));
    ((standin.world.EntityImpl) gold).setLocation(at(1, 30));

    merge();

    // The 6-block box around the origin holds the three near skeletons but not the one at x 20.
    Collection<Entity> near = world().getNearbyEntities(at(0, 0), 6, 6, 6, e -> e.getType() == WITHER_SKELETON);
    assertEquals(1, near.size());
    Entity stack = near.iterator().next();
    assertEquals(3, amountOf(stack));
    assertEquals("Wither Skeleton 3x", stack.getCustomName());
    assertTrue(registered(stack));
    assertNull(far.getCustomName());
    // Counts the recorded world calls whose arguments include ELECTRIC_SPARK.
    assertEquals(3, world().getRecorded().stream().filter(r -> r.args().contains(Effect.ELECTRIC_SPARK)).count());

    Collection<Entity> items = world().getNearbyEntities(at(0, 30), 6, 6, 6, e -> e instanceof Item);
    assertEquals(2, items.size());
    // Either iron drop may be the one kept, so the survivor is taken from the nearby set; 3 + 2 =
    // 5.
    Item merged = items.contains(iron) ? iron : rolled;
    assertEquals(5, merged.getItemStack().getAmount());
    assertEquals("Iron Ingot 5x", merged.getCustomName());
    assertTrue(gold.isValid());
  }
}
