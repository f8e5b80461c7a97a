// Stand-in for the server's player profiles (Bukkit and Paper PlayerProfile): id, name and skin.
package standin.world;

import java.net.URL;
import java.util.Objects;
import java.util.UUID;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public final class ProfileImpl implements com.destroystokyo.paper.profile.PlayerProfile {
   private final UUID id;
   private String name;
   private TexturesImpl textures = new TexturesImpl();

   public ProfileImpl(UUID id, String name) {
      if (id == null && (name == null || name.isBlank())) {
         throw new IllegalArgumentException("Name and ID cannot both be blank");
      }
      this.id = id;
      this.name = name;
   }

   static ProfileImpl copyOf(PlayerProfile profile) {
      ProfileImpl copy = new ProfileImpl(profile.getUniqueId(), profile.getName());
      copy.setTextures(profile.getTextures());
      return copy;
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
   public PlayerTextures getTextures() {
      return textures;
   }

   /**
    * Only the skin URL is kept, so a copy made here drops the skin model and cape that Bukkit's
    * own player textures also carry.
    */
   @Override
   public void setTextures(PlayerTextures textures) {
      TexturesImpl copy = new TexturesImpl();
      if (textures != null) {
         copy.setSkin(textures.getSkin());
      }
      this.textures = copy;
   }

   @Override
   public ProfileImpl clone() {
      return copyOf(this);
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof ProfileImpl p && Objects.equals(id, p.id) && Objects.equals(name, p.name) && textures.equals(p.textures);
   }

   @Override
   public int hashCode() {
      return Objects.hash(id, name, textures);
   }

   static final class TexturesImpl implements PlayerTextures {
      private URL skin;

      @Override
      public URL getSkin() {
         return skin;
      }

      @Override
      public void setSkin(URL skinUrl) {
         this.skin = skinUrl;
      }

      @Override
      public boolean equals(Object o) {
         return o instanceof TexturesImpl t && Objects.equals(String.valueOf(skin), String.valueOf(t.skin));
      }

      @Override
      public int hashCode() {
         return String.valueOf(skin).hashCode();
      }
   }
}
