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

  private static Block zombieSpawner() {
    Block block = world().getBlockAt(0, 63, 0);
    block.setType(Material.SPAWNER);
    CreatureSpawner spawner = (CreatureSpawner) block.getState();
    spawner.setSpawnedType(EntityType.ZOMBIE);
    spawner.update();
    return block;
  }

  @Test
  void aSpawnedMobJoinsTheNearbyStackInsteadOfSpawning() {
    LivingEntity zombie = spawn(EntityType.ZOMBIE, 3, 3);

    Entity spawned = world().spawnFromSpawner(zombieSpawner());

    assertFalse(spawned.isValid());
    assertEquals(2, amountOf(zombie));
    assertEquals("Zombie 2x", zombie.getCustomName());
  }

  @Test
  void spawnerAndMergeTaskCountOnTheSameStack() throws Exception {
    LivingEntity zombie = spawn(EntityType.ZOMBIE, 1, 1);
    Block spawner = zombieSpawner();
    world().spawnFromSpawner(spawner);
    spawn(EntityType.ZOMBIE, 2, 1);
    merge();

    world().spawnFromSpawner(spawner);

    assertEquals(4, amountOf(zombie));
    assertEquals("Zombie 4x", zombie.getCustomName());
  }
}
