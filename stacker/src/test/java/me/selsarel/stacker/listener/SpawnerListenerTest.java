/*
 * Checks that a mob from a spawner joins a nearby stack instead of staying. It also checks that
 * spawner stacking and the merge task count on the same stack, whichever of them started it.
 */
package me.selsarel.stacker.listener;

import static org.junit.jupiter.api.Assertions.*;

import me.selsarel.stacker.StackerServerTest;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class SpawnerListenerTest extends StackerServerTest {

  private static Block spawner(EntityType type) {
    // The spawner sits at y 63, just under the y 64 where the helpers spawn mobs.
    Block block = world().getBlockAt(0, 63, 0);
    block.setType(Material.SPAWNER);
    CreatureSpawner spawner = (CreatureSpawner) block.getState();
    spawner.setSpawnedType(type);
    // update writes the type back to the block, because getState returns a snapshot.
    spawner.update();
    return block;
  }

  @Test
  void aSpawnedMobJoinsTheNearbyStackInsteadOfSpawning() {
    LivingEntity zombie = spawn(EntityType.ZOMBIE, 3, 3);

    Entity spawned = world().spawnFromSpawner(spawner(EntityType.ZOMBIE));

    assertFalse(spawned.isValid());
    assertEquals(2, amountOf(zombie));
    assertEquals("Zombie 2x", zombie.getCustomName());
  }

  @Test
  void spawnerAndMergeTaskCountOnTheSameStack() throws Exception {
    LivingEntity zombie = spawn(EntityType.ZOMBIE, 1, 1);
    Block spawner = spawner(EntityType.ZOMBIE);
    world().spawnFromSpawner(spawner);
    spawn(EntityType.ZOMBIE, 2, 1);
    merge();

    // The spawn gives 2, the merge takes in the zombie at 2,1 for 3, and this spawn must reach
    // that same stack for 4.
    world().spawnFromSpawner(spawner);

    assertEquals(4, amountOf(zombie));
    assertEquals("Zombie 4x", zombie.getCustomName());
  }

  @Test
  void aSpawnerStackStartedAloneKeepsCountingAfterAMerge() throws Exception {
    Block spawner = spawner(EntityType.COW);
    world().spawnFromSpawner(spawner);
    world().spawnFromSpawner(spawner);
    Entity cow = world().getNearbyEntities(at(0, 0), 8, 8, 8, e -> e.getType() == EntityType.COW).iterator().next();
    spawn(EntityType.COW, 2, 1);
    merge();
    assertEquals("Cow 3x", cow.getCustomName());

    // Two spawns give the cow a stack of 2 and the merge adds the cow at 2,1 for 3. This spawn
    // must then find the merged stack to reach 4.
    world().spawnFromSpawner(spawner);

    assertEquals(4, amountOf(cow));
    assertEquals("Cow 4x", cow.getCustomName());
  }
}
