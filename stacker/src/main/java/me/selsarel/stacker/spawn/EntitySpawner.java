/*
 * Static helpers that create an entity of a given type at a location through the core's entity
 * creator and add it to the world. createEntity returns a pair: element 0 is handed to the entity
 * handler for adding to the world, and element 1 is returned as the Bukkit entity.
 * spawnEntityWithReason also prepares the entity and strips its AI when the settings call for it.
 */
package me.selsarel.stacker.spawn;

import java.lang.reflect.InvocationTargetException;

import me.selsarel.stacker.PluginMain;
import me.selsarel.stacker.settings.EntityStackSettings;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.util.EntityUtil;
import me.selsarel.upgradeablehoppers.core.util.nms.EntityCreator;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EntitySpawner {

  /**
   * The private constructor leaves only the static methods in use.
   */
  private EntitySpawner() {
  }

  /*

  Spawns entity
   */
  @Nullable
  public static Entity spawnEntity(@NotNull EntityType type, @NotNull Location location) {
    try {
      Object[] instances = EntityCreator
          .createEntity(type, location);

      // Added with the default spawn reason of a plugin spawn.
      PluginCore.getInstance().getEntityHandler().addToWorld(location.getWorld(), instances[0], CreatureSpawnEvent.SpawnReason.CUSTOM);
      return (Entity) instances[1];
    } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
      // Reflection failures are logged together with the exception, and the method returns null.
      PluginCore.logError("Failed to create entity.", e);
    }

    return null;
  }

  /*

  Spawns entity with specified spawn reason
   */
  @Nullable
  public static Entity spawnEntityWithReason(@NotNull EntityType type, @NotNull Location location,
      @NotNull CreatureSpawnEvent.SpawnReason reason) {

    Object[] instances;
    try {
      instances = EntityCreator
          .createEntity(type, location);
    } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
      // Here failure is logged without the exception. The null result tells callers such as the
      // death handler that no entity exists, so they end the stack.
      PluginCore.log("Failed to spawn entity.");
      return null;
    }

    // The entity enters the world with the caller's spawn reason, for example CUSTOM from the
    // death handler.
    PluginCore.getInstance().getEntityHandler().addToWorld(location.getWorld(),
        instances[0], reason);

    Entity entity = (Entity) instances[1];
    EntityUtil.prepareEntity(entity);

    EntityStackSettings settings = PluginMain.getInstance().getEntitySettings();
    // AI is stripped only from living entities whose type shouldRemoveAi accepts. The pushing
    // setting is passed along with it.
    if (settings.shouldRemoveAi(type)) {
      if (entity instanceof LivingEntity) {
        PluginCore.log("Removing AI");
        EntityUtil
            .removeAi((LivingEntity) entity, settings.isAiPushingRemoved());
      }
    }

    return entity;
  }
}
