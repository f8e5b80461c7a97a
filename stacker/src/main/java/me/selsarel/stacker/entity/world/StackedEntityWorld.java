/*
 * Keeps one Bukkit world's stacked entities in a map from entity UUID to stack, so listeners can
 * add, look up, list by chunk and forget stacks. Adding a stack clears its removed flag and
 * refreshes its name. Removing one sets the flag again. The removed flag therefore follows whether
 * the map holds the stack.
 */
package me.selsarel.stacker.entity.world;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import me.selsarel.stacker.api.manager.StackedEntityManager;
import me.selsarel.GAGFH.entity.drops.EntityAmount;
import me.selsarel.upgradeablehoppers.core.PluginCore;

import org.bukkit.Location;
import org.bukkit.World;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StackedEntityWorld implements StackedEntityManager {

  private final World world;
  /**
   * A ConcurrentHashMap lets event handlers and other threads read and write at the same time. The
   * key is each stack's getUniqueId().
   */
  private final Map<UUID, EntityAmount> stackedEntities = new ConcurrentHashMap<>();

  /**
   * @param world World.
   */
  public StackedEntityWorld(@NotNull World world) {
    this.world = world;
  }

  /*

  Adds entity
   */
  public void addEntity(@NotNull EntityAmount stack) {
    final UUID uuid = stack.getUniqueId();
    PluginCore.log("Adding entity: " + uuid.toString() + " x " + stack.getAmount());

    // A stack with an amount of 1 or less is not registered, and its flag and name are left
    // untouched. Adding again with the same UUID replaces the stored stack.
    if (stack.getAmount() > 1) {
      stackedEntities.put(uuid, stack);
      stack.setRemoved(false);
      stack.updateName();
    }
  }

  public final Collection<EntityAmount> getEntities() {
    // This is a live view of the map's values, not a copy, so later adds and removes show through
    // it.
    return stackedEntities.values();
  }

  public final Collection<EntityAmount> getEntitiesInChunk(int x, int z) {
    // Scans every stack in the world. The result is collected into a new list, so callers may
    // remove entries from the map while they iterate it.
    return getEntities().stream().filter(stack -> {
      Location location = stack.getLocation();
      // Shifting right by 4 turns block coordinates into chunk coordinates. For example, block x
      // -17 gives chunk -2, because the arithmetic shift rounds negatives down where division
      // would not.
      int cx = location.getBlockX() >> 4;
      int cz = location.getBlockZ() >> 4;
      return cx == x && cz == z;
    }).collect(Collectors.toList());
  }

  @Nullable
  public EntityAmount getEntity(UUID uuid) {
    return stackedEntities.get(uuid);
  }

  @NotNull
  public World getWorld() {
    return world;
  }

  /*

  Removes entity
   */
  public void removeEntity(@NotNull UUID uuid) {
    PluginCore.log("Removing entity: " + uuid.toString());
    // For an unknown UUID, nothing happens beyond the log line.
    EntityAmount stack = stackedEntities.remove(uuid);
    if (stack != null) {
      stack.setRemoved(true);
    }
  }
}
