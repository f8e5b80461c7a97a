// Stand-in for the Bukkit API (org.bukkit.NamespacedKey): a namespace and a key, both lower case [a-z0-9/._-].
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;
import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
   public static final String MINECRAFT = "minecraft";
   private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9._-]+");
   private static final Pattern KEY = Pattern.compile("[a-z0-9/._-]+");

   private final String namespace;
   private final String key;

   /**
    * This stub checks only the characters of each part; Bukkit also rejects a key whose full
    * namespace:key text is too long.
    */
   public NamespacedKey(String namespace, String key) {
      if (namespace == null || !NAMESPACE.matcher(namespace).matches()) {
         throw new IllegalArgumentException("Invalid namespace. Must be [a-z0-9._-]: " + namespace);
      }
      if (key == null || !KEY.matcher(key).matches()) {
         throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
      }
      this.namespace = namespace;
      this.key = key;
   }

   /**
    * A null key fails here with NullPointerException from toLowerCase, while Bukkit checks its
    * arguments first and throws IllegalArgumentException.
    */
   public NamespacedKey(Plugin plugin, String key) {
      this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
   }

   public static NamespacedKey minecraft(String key) {
      return new NamespacedKey(MINECRAFT, key);
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof NamespacedKey other && namespace.equals(other.namespace) && key.equals(other.key);
   }

   @Override
   public int hashCode() {
      return namespace.hashCode() * 31 + key.hashCode();
   }

   @Override
   public String toString() {
      return namespace + ":" + key;
   }
}
