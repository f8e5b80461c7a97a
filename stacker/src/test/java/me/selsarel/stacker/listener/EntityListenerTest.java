/*
 * Covers stacked mobs on death, damage and teleport. A kill takes one and leaves the rest on a new
 * entity, while a void death takes all. Removed AI carries to the replacement, and with knockback
 * off, hits on a stack are cancelled but still deal damage. A second kill by the same held item is
 * taken by the stack, and a teleport moves the registry entry.
 */
package me.selsarel.stacker.listener;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import me.selsarel.stacker.StackerServerTest;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.world.PlayerImpl;
import standin.world.Universe;

class EntityListenerTest extends StackerServerTest {

  /**
   * Reads the world's zombies fresh on each call, since a kill swaps the stack onto a new entity.
   */
  private static List<Entity> zombies() {
    return world().getEntities().stream().filter(e -> e.getType() == EntityType.ZOMBIE).toList();
  }

  @Test
  void killingAStackedMobLeavesTheRestStanding() {
    LivingEntity zombie = stackOf(EntityType.ZOMBIE, 3, 0, 0);

    zombie.damage(1000);
    LivingEntity next = (LivingEntity) zombies().get(0);
    assertEquals(1, zombies().size());
    // The killed zombie is replaced by one entity carrying 3 - 1 = 2.
    assertEquals(2, amountOf(next));
    assertEquals("Zombie 2x", next.getCustomName());

    next.damage(1000);
    assertEquals(1, zombies().size());
    // Killing the stack of 2 leaves a single zombie, which shows no custom name.
    assertNull(zombies().get(0).getCustomName());
  }

  @Test
  void aVoidDeathTakesTheWholeStack() {
    LivingEntity zombie = stackOf(EntityType.ZOMBIE, 3, 0, 0);

    // The void damage event is fired by hand before health reaches 0, so the listener sees the
    // cause ahead of the death.
    Bukkit.getPluginManager().callEvent(new EntityDamageEvent(zombie, DamageCause.VOID, 1000));
    zombie.setHealth(0);

    assertEquals(List.of(), zombies());
  }

  @Test
  void theReplacementOfAKilledMobHasNoAiWhenSet() throws Exception {
    restartWith("entity:\n  remove-ai:\n    enabled: true\n    pushing: true\n");
    // The replacement is a new entity, so the AI removal has to be applied to it again.
    stackOf(EntityType.ZOMBIE, 3, 0, 0).damage(1000);

    LivingEntity next = (LivingEntity) zombies().get(0);
    assertFalse(next.hasAI());
    assertFalse(next.isCollidable());
  }

  @Test
  void hitsOnAStackDealDamageWithoutKnockbackWhenSet() throws Exception {
    restartWith("entity:\n  knockback: false\n");
    LivingEntity stacked = stackOf(EntityType.ZOMBIE, 3, 0, 0);
    LivingEntity single = spawn(EntityType.ZOMBIE, 50, 0);
    Entity player = Universe.join("Alex");

    EntityDamageByEntityEvent hit = new EntityDamageByEntityEvent(player, stacked, DamageCause.ENTITY_ATTACK, 4);
    Bukkit.getPluginManager().callEvent(hit);
    EntityDamageByEntityEvent other = new EntityDamageByEntityEvent(player, single, DamageCause.ENTITY_ATTACK, 4);
    Bukkit.getPluginManager().callEvent(other);

    assertTrue(hit.isCancelled());
    // The health still drops by the full 4 though the event was cancelled, so the damage is dealt
    // apart from the event and the knockback is left out.
    assertEquals(stacked.getMaxHealth() - 4, stacked.getHealth());
    // A hit on an unstacked zombie is left alone.
    assertFalse(other.isCancelled());
  }

  /**
   * Gives every death one rotten flesh and 5 experience, at LOW priority so it runs before
   * handlers at NORMAL and above.
   */
  public static class Loot implements Listener {
    @EventHandler(priority = EventPriority.LOW)
    public void onDeath(EntityDeathEvent event) {
      event.getDrops().add(new ItemStack(Material.ROTTEN_FLESH));
      event.setDroppedExp(5);
    }
  }

  @Test
  void aSecondKillBySameHandIsTakenByTheStackAndDropsTheKeptLootAgain() {
    Bukkit.getPluginManager().registerEvents(new Loot(), stacker());
    PlayerImpl player = Universe.join("Alex");
    player.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND_SWORD));
    // First kill, out of a stack of 3, with a diamond sword in hand: one flesh and 5 experience
    // drop, and 2 remain.
    stackOf(EntityType.ZOMBIE, 3, 0, 0).damage(1000, player);
    LivingEntity next = (LivingEntity) zombies().get(0);

    // The second kill by the same hand is taken by the stack. The entity stays at full health and
    // its count goes from 2 to 1, so the name is cleared. The kept loot drops again, giving 1 + 1
    // items and 5 + 5 experience.
    next.damage(1000, player);

    assertTrue(next.isValid());
    assertEquals(next.getMaxHealth(), next.getHealth());
    assertNull(next.getCustomName());
    assertEquals(2, world().getEntities().stream().filter(e -> e instanceof Item)
        .mapToInt(e -> ((Item) e).getItemStack().getAmount()).sum());
    assertEquals(10, world().getEntities().stream().filter(e -> e instanceof ExperienceOrb)
        .mapToInt(e -> ((ExperienceOrb) e).getExperience()).sum());
  }

  @Test
  void aStackKeepsItsAmountInTheWorldItTeleportsTo() {
    LivingEntity zombie = stackOf(EntityType.ZOMBIE, 3, 0, 0);
    World nether = Universe.createWorld("nether");

    zombie.teleport(new org.bukkit.Location(nether, 0, 64, 0));

    // The stack of 3 follows the entity into the nether registry and leaves none behind in the old
    // world.
    assertEquals(3, stacker().getWorldStackManager().getWorldStack(nether).getEntity(zombie.getUniqueId()).getAmount());
    assertNull(stacker().getWorldStackManager().getWorldStack(world()).getEntity(zombie.getUniqueId()));
  }
}
