// Stand-in for the server's offline players (org.bukkit.OfflinePlayer): an id or name that never joined.
package standin.world;

import java.util.UUID;
import org.bukkit.OfflinePlayer;

final class OfflinePlayerImpl implements OfflinePlayer {
   private final UUID id;
   private final String name;

   OfflinePlayerImpl(UUID id, String name) {
      this.id = id;
      this.name = name;
   }

   @Override
   public UUID getUniqueId() {
      return id;
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public boolean isOnline() {
      return false;
   }

   @Override
   public long getFirstPlayed() {
      return 0;
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof OfflinePlayer p && id.equals(p.getUniqueId());
   }

   @Override
   public int hashCode() {
      return id.hashCode();
   }
}
