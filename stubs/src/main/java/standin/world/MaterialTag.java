// Stand-in for the server's material tags (org.bukkit.Tag implementations): a fixed set of materials under a key.
package standin.world;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.Predicate;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;

public final class MaterialTag implements Tag<Material> {
   private final NamespacedKey key;
   private final Set<Material> values;

   private MaterialTag(String key, Set<Material> values) {
      this.key = NamespacedKey.minecraft(key);
      // The values are fixed at creation and the key is always in the minecraft namespace, whereas
      // the server's tags come from data packs and change when those reload.
      this.values = Collections.unmodifiableSet(values);
   }

   public static MaterialTag of(String key, String... names) {
      Set<Material> set = EnumSet.noneOf(Material.class);
      for (String name : names) {
         set.add(Material.valueOf(name));
      }
      return new MaterialTag(key, set);
   }

   public static MaterialTag matching(String key, Predicate<String> names) {
      Set<Material> set = EnumSet.noneOf(Material.class);
      for (Material material : Material.values()) {
         if (names.test(material.name())) {
            set.add(material);
         }
      }
      return new MaterialTag(key, set);
   }

   @Override
   public boolean isTagged(Material item) {
      return values.contains(item);
   }

   @Override
   public Set<Material> getValues() {
      return values;
   }

   @Override
   public NamespacedKey getKey() {
      return key;
   }
}
