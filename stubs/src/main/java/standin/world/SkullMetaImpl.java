// Stand-in for the server's head meta (org.bukkit.inventory.meta.SkullMeta): the profile a head shows.
package standin.world;

import java.util.Objects;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;

public class SkullMetaImpl extends ItemMetaImpl implements SkullMeta {
   private ProfileImpl profile;

   @Override
   public boolean isEmpty() {
      return super.isEmpty() && profile == null;
   }

   @Override
   public PlayerProfile getOwnerProfile() {
      return profile == null ? null : profile.clone();
   }

   @Override
   public void setOwnerProfile(PlayerProfile profile) {
      this.profile = profile == null ? null : ProfileImpl.copyOf(profile);
   }

   @Override
   public com.destroystokyo.paper.profile.PlayerProfile getPlayerProfile() {
      return profile == null ? null : profile.clone();
   }

   @Override
   public void setPlayerProfile(com.destroystokyo.paper.profile.PlayerProfile profile) {
      setOwnerProfile(profile);
   }

   @Override
   public SkullMetaImpl clone() {
      SkullMetaImpl copy = (SkullMetaImpl) super.clone();
      copy.profile = profile == null ? null : profile.clone();
      return copy;
   }

   @Override
   public boolean equals(Object o) {
      return super.equals(o) && Objects.equals(profile, ((SkullMetaImpl) o).profile);
   }

   @Override
   public int hashCode() {
      return super.hashCode() * 31 + Objects.hashCode(profile);
   }
}
