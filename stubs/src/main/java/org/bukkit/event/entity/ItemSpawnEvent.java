// Stand-in for the Bukkit API (org.bukkit.event.entity.ItemSpawnEvent): a dropped item is about to spawn.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;

public class ItemSpawnEvent extends EntitySpawnEvent {
   public ItemSpawnEvent(Item spawnee) {
      super(spawnee);
   }

   @Override
   public Item getEntity() {
      return (Item) entity;
   }
}
