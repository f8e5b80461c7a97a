// Stand-in for the Lands region plug-in API (me.selsarel.lands.api.LandsIntegration): lands, levels and load callbacks kept in memory.
package me.selsarel.lands.api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import me.selsarel.lands.api.events.LandDeleteEvent;
import me.selsarel.lands.api.events.LandUnclaimChunkEvent;
import me.selsarel.lands.api.events.LandUntrustPlayerEvent;
import me.selsarel.lands.api.land.Land;
import me.selsarel.lands.api.levels.LevelsHandler;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

public final class LandsIntegration {

   private static final LandsIntegration INSTANCE = new LandsIntegration();

   private final LevelsHandler levelsHandler = new LevelsHandler();
   private final List<Land> lands = new CopyOnWriteArrayList<>();
   private final List<Runnable> loadCallbacks = new ArrayList<>();
   private boolean loaded;

   private LandsIntegration() {
   }

   /**
    * Every plug-in gets the same integration.
    */
   public static LandsIntegration of(Plugin plugin) {
      return INSTANCE;
   }

   /**
    * Runs at once when Lands has already loaded, otherwise when it finishes loading.
    */
   public void onLoad(Runnable runnable) {
      synchronized (this.loadCallbacks) {
         if (!this.loaded) {
            this.loadCallbacks.add(runnable);
            return;
         }
      }

      runnable.run();
   }

   public void markLoaded() {
      List<Runnable> callbacks;
      synchronized (this.loadCallbacks) {
         if (this.loaded) {
            return;
         }

         this.loaded = true;
         this.levelsHandler.setLoaded();
         callbacks = new ArrayList<>(this.loadCallbacks);
         this.loadCallbacks.clear();
      }

      callbacks.forEach(Runnable::run);
   }

   public LevelsHandler getLevelsHandler() {
      return this.levelsHandler;
   }

   /**
    * Null when no land claims the chunk.
    */
   public Land getLandByChunk(World world, int chunkX, int chunkZ) {
      for (Land land : this.lands) {
         if (land.hasChunk(world, chunkX, chunkZ)) {
            return land;
         }
      }

      return null;
   }

   public Land addLand(Land land) {
      this.lands.add(land);
      return land;
   }

   /**
    * Fires LandUnclaimChunkEvent, then removes the chunk from the land.
    */
   public void unclaimChunk(Land land, World world, int x, int z) {
      Bukkit.getPluginManager().callEvent(new LandUnclaimChunkEvent(land, world, x, z));
      land.removeChunk(world, x, z);
   }

   /**
    * Fires LandDeleteEvent, then drops the land with all its chunks.
    */
   public void deleteLand(Land land) {
      Bukkit.getPluginManager().callEvent(new LandDeleteEvent(land));
      this.lands.remove(land);
   }

   /**
    * Fires LandUntrustPlayerEvent, then takes the player's trust away.
    */
   public void untrustPlayer(Land land, UUID target) {
      Bukkit.getPluginManager().callEvent(new LandUntrustPlayerEvent(land, target));
      land.untrustPlayer(target);
   }
}
