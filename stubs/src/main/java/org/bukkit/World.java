// Stand-in for the Bukkit/Paper API (org.bukkit.World): blocks, chunks, entities and effects of one world.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Predicate;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;

public interface World {
   String getName();

   UUID getUID();

   Environment getEnvironment();

   Location getSpawnLocation();

   int getMinHeight();

   int getMaxHeight();

   Block getBlockAt(int x, int y, int z);

   Block getBlockAt(Location location);

   int getHighestBlockYAt(int x, int z);

   Chunk getChunkAt(int x, int z);

   Chunk getChunkAt(Location location);

   Chunk getChunkAt(Block block);

   boolean isChunkLoaded(int x, int z);

   boolean isChunkLoaded(Chunk chunk);

   boolean isChunkGenerated(int x, int z);

   void loadChunk(int x, int z);

   boolean loadChunk(int x, int z, boolean generate);

   boolean unloadChunk(int x, int z);

   CompletableFuture<Chunk> getChunkAtAsync(int x, int z);

   CompletableFuture<Chunk> getChunkAtAsync(int x, int z, boolean gen);

   void getChunkAtAsync(int x, int z, boolean gen, Consumer<Chunk> cb);

   CompletableFuture<Chunk> getChunkAtAsync(Location location);

   CompletableFuture<Chunk> getChunkAtAsyncUrgently(Location location, boolean gen);

   CompletableFuture<Chunk> getChunkAtAsyncUrgently(int x, int z);

   List<Entity> getEntities();

   List<Player> getPlayers();

   <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls);

   Collection<Entity> getEntitiesByClasses(Class<?>... classes);

   Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

   Collection<Entity> getNearbyEntities(Location location, double x, double y, double z, Predicate<Entity> filter);

   Item dropItem(Location location, ItemStack item);

   Item dropItemNaturally(Location location, ItemStack item);

   Entity spawnEntity(Location location, EntityType type);

   Entity spawnEntity(Location location, EntityType type, CreatureSpawnEvent.SpawnReason reason);

   void playEffect(Location location, Effect effect, int data);

   void playSound(Location location, Sound sound, float volume, float pitch);

   void spawnParticle(Particle particle, Location location, int count);

   void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ);

   void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);

   <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);

   <T> void spawnParticle(Particle particle, double x, double y, double z, int count, T data);

   /** Builds an entity of the given class at the location, not yet in the world and with no event. */
   <T extends Entity> T createEntity(Location location, Class<T> clazz);

   <T extends Entity> T addEntity(T entity);

   enum Environment {
      NORMAL, NETHER, THE_END, CUSTOM
   }
}
