// Stand-in for the Bukkit/Paper API (org.bukkit.entity.Entity): an entity in a world.
package org.bukkit.entity;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import org.bukkit.Location;
import org.bukkit.Nameable;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataHolder;

public interface Entity extends Metadatable, CommandSender, Nameable, PersistentDataHolder {
   UUID getUniqueId();

   EntityType getType();

   Location getLocation();

   Location getLocation(Location loc);

   World getWorld();

   boolean teleport(Location location);

   boolean teleport(Location location, TeleportCause cause);

   boolean teleport(Entity destination);

   CompletableFuture<Boolean> teleportAsync(Location location);

   CompletableFuture<Boolean> teleportAsync(Location location, TeleportCause cause);

   void remove();

   boolean isDead();

   boolean isValid();

   int getTicksLived();

   boolean isCustomNameVisible();

   void setCustomNameVisible(boolean flag);
}
