// Stand-in for the floodgate API (org.geysermc.floodgate.api.FloodgateApi): a singleton that knows which players joined from Bedrock.
package org.geysermc.floodgate.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.geysermc.floodgate.api.player.FloodgatePlayer;

public class FloodgateApi {

   private static final FloodgateApi INSTANCE = new FloodgateApi();

   private final Map<UUID, FloodgatePlayer> players = new ConcurrentHashMap<>();

   public static FloodgateApi getInstance() {
      return INSTANCE;
   }

   /**
    * Null for Java edition players.
    */
   public FloodgatePlayer getPlayer(UUID uuid) {
      return this.players.get(uuid);
   }

   /**
    * Not in floodgate's API: marks the id as a Bedrock player and keeps an existing entry.
    */
   public FloodgatePlayer addBedrockPlayer(UUID uuid) {
      return this.players.computeIfAbsent(uuid, id -> new FloodgatePlayer());
   }
}
