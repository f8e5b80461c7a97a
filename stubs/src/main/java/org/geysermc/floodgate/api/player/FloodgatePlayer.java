// Stand-in for the floodgate API (org.geysermc.floodgate.api.player.FloodgatePlayer): one Bedrock player.
package org.geysermc.floodgate.api.player;

import java.util.UUID;

public class FloodgatePlayer {

   private final UUID javaUniqueId;

   public FloodgatePlayer(UUID javaUniqueId) {
      this.javaUniqueId = javaUniqueId;
   }

   public UUID getJavaUniqueId() {
      return this.javaUniqueId;
   }
}
