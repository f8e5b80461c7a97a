// Stand-in for the Lands API (me.selsarel.lands.api.land.Land): an owner, trusted players and claimed chunks per world.
package me.selsarel.lands.api.land;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.selsarel.lands.api.memberholder.MemberHolder;

import org.bukkit.World;

public class Land extends MemberHolder {

   private final UUID ownerUID;
   private final Set<UUID> trusted = ConcurrentHashMap.newKeySet();
   private final Map<World, Set<ChunkCoordinate>> chunks = new ConcurrentHashMap<>();

   public Land(String name, UUID ownerUID) {
      super(name);
      this.ownerUID = ownerUID;
   }

   @Override
   public Type getType() {
      return Type.LAND;
   }

   public UUID getOwnerUID() {
      return this.ownerUID;
   }

   /**
    * The owner counts as trusted.
    */
   public boolean isTrusted(UUID player) {
      return this.ownerUID.equals(player) || this.trusted.contains(player);
   }

   public void trustPlayer(UUID player) {
      this.trusted.add(player);
   }

   public void untrustPlayer(UUID player) {
      this.trusted.remove(player);
   }

   /**
    * Null when the land claims nothing in the world.
    */
   public Collection<ChunkCoordinate> getChunks(World world) {
      Set<ChunkCoordinate> claimed = this.chunks.get(world);
      return claimed == null || claimed.isEmpty() ? null : Collections.unmodifiableSet(new HashSet<>(claimed));
   }

   public boolean hasChunk(World world, int x, int z) {
      Set<ChunkCoordinate> claimed = this.chunks.get(world);
      return claimed != null && claimed.contains(new ChunkCoordinate(x, z));
   }

   public void addChunk(World world, int x, int z) {
      this.chunks.computeIfAbsent(world, w -> ConcurrentHashMap.newKeySet()).add(new ChunkCoordinate(x, z));
   }

   public void removeChunk(World world, int x, int z) {
      Set<ChunkCoordinate> claimed = this.chunks.get(world);
      if (claimed != null) {
         claimed.remove(new ChunkCoordinate(x, z));
      }
   }
}
