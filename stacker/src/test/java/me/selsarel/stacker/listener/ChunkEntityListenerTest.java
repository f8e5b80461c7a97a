/*
 * Checks chunk handling. Unloading a chunk removes its stacks from the registry, and loading it
 * brings the amount back from the entities. Loading also removes the AI of listed mob types,
 * except blacklisted ones, and warns on an unknown name.
 */
package me.selsarel.stacker.listener;

import static org.junit.jupiter.api.Assertions.*;

import java.util.logging.Level;

import me.selsarel.stacker.StackerServerTest;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class ChunkEntityListenerTest extends StackerServerTest {

  @Test
  void unloadingDropsTheChunksStacksWhichComeBackFromTheirEntities() throws Exception {
    spawn(EntityType.COW, 100, 100);
    spawn(EntityType.COW, 101, 100);
    spawn(EntityType.COW, 102, 100);
    merge();
    Entity cow = world().getEntities().get(0);
    assertTrue(registered(cow));

    // Chunk 6,6 spans blocks 96 to 111, which holds the cows at x 100 to 102, z 100.
    world().unloadChunk(6, 6);
    assertFalse(registered(cow));

    world().loadChunk(6, 6);
    // The amount of 3 comes back from the entity once the chunk loads again.
    assertEquals(3, amountOf(cow));
  }

  @Test
  void loadingAChunkRemovesTheAiOfListedMobTypes() throws Exception {
    // creeper is blacklisted, so it keeps its AI; bogus is no entity type and is only logged as a
    // warning.
    restartWith("entity:\n  remove-ai:\n    enabled: true\n    pushing: true\n    blacklist: [creeper, bogus]\n");
    LivingEntity zombie = spawn(EntityType.ZOMBIE, 100, 100);
    LivingEntity creeper = spawn(EntityType.CREEPER, 101, 100);

    world().unloadChunk(6, 6);
    world().loadChunk(6, 6);

    assertFalse(zombie.hasAI());
    assertFalse(zombie.isCollidable());
    assertTrue(creeper.hasAI());
    assertTrue(server.getLogRecords().stream().anyMatch(r -> r.getLevel() == Level.WARNING
        && r.getMessage().contains("Invalid entity type: bogus")));
  }
}
