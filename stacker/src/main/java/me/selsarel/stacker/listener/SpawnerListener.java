/*
 * Sends each spawner spawn through the stacking API as a single entity. The spawn is cancelled
 * when the API returns 0.
 */
package me.selsarel.stacker.listener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.SpawnerSpawnEvent;

public class SpawnerListener extends ListenerBase implements Listener {

  @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
  public void onSpawnerSpawn(SpawnerSpawnEvent event) {
    int amount = stackingApi
        .stackEntities(event.getSpawner().getLocation(), event.getEntityType(), 1,
            () -> event.getEntity().getLocation());

    if (amount == 0) {
      event.setCancelled(true);
    }
  }
}
