// Stand-in for the Bukkit API (org.bukkit.event.entity.EntitySpawnEvent): an entity is about to spawn; its list is shared
// by CreatureSpawnEvent, ItemSpawnEvent and SpawnerSpawnEvent.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntitySpawnEvent extends EntityEvent implements Cancellable {
   private static final HandlerList handlers = new HandlerList();
   private boolean cancel;

   public EntitySpawnEvent(Entity spawnee) {
      super(spawnee);
   }

   public Location getLocation() {
      return getEntity().getLocation();
   }

   @Override
   public boolean isCancelled() {
      return cancel;
   }

   @Override
   public void setCancelled(boolean cancel) {
      this.cancel = cancel;
   }

   @Override
   public HandlerList getHandlers() {
      return handlers;
   }

   public static HandlerList getHandlerList() {
      return handlers;
   }
}
