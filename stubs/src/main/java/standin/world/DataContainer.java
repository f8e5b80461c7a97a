// Stand-in for the server's persistent data container (org.bukkit.persistence): one implementation for item meta, tile
// states and entities. Values are kept in their primitive form; custom types convert on the way in and out.
package standin.world;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class DataContainer implements PersistentDataContainer, PersistentDataAdapterContext {
   private static final Set<Class<?>> PRIMITIVES = Set.of(Byte.class, Short.class, Integer.class, Long.class, Float.class,
      Double.class, String.class, byte[].class, int[].class, long[].class, PersistentDataContainer.class, PersistentDataContainer[].class);

   private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

   @Override
   public synchronized <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) {
      // A null key, type or value throws NullPointerException here, where the server's container
      // throws IllegalArgumentException.
      Objects.requireNonNull(key, "key");
      Objects.requireNonNull(type, "type");
      Objects.requireNonNull(value, "value");
      if (!PRIMITIVES.contains(type.getPrimitiveType())) {
         throw new IllegalArgumentException("Not a primitive persistent data type: " + type.getPrimitiveType());
      }
      T primitive = type.toPrimitive(value, this);
      values.put(key, copyOf(primitive));
   }

   @Override
   public synchronized <T, Z> boolean has(NamespacedKey key, PersistentDataType<T, Z> type) {
      Object value = values.get(key);
      return value != null && type.getPrimitiveType().isInstance(value);
   }

   @Override
   public synchronized boolean has(NamespacedKey key) {
      return values.containsKey(key);
   }

   @Override
   public synchronized <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type) {
      Object value = values.get(key);
      if (value == null) {
         return null;
      }
      if (!type.getPrimitiveType().isInstance(value)) {
         throw new IllegalArgumentException("The found tag instance (" + value.getClass().getSimpleName() + ") cannot store "
            + type.getPrimitiveType().getSimpleName());
      }
      Z complex = type.fromPrimitive(type.getPrimitiveType().cast(copyOf(value)), this);
      if (!type.getComplexType().isInstance(complex)) {
         throw new IllegalArgumentException("The found object is of the type " + complex.getClass().getSimpleName()
            + ". Expected type " + type.getComplexType().getSimpleName());
      }
      return complex;
   }

   @Override
   public <T, Z> Z getOrDefault(NamespacedKey key, PersistentDataType<T, Z> type, Z defaultValue) {
      Z z = has(key, type) ? get(key, type) : null;
      return z != null ? z : defaultValue;
   }

   @Override
   public synchronized Set<NamespacedKey> getKeys() {
      return new LinkedHashSet<>(values.keySet());
   }

   @Override
   public synchronized void remove(NamespacedKey key) {
      values.remove(key);
   }

   @Override
   public synchronized boolean isEmpty() {
      return values.isEmpty();
   }

   @Override
   public PersistentDataContainer newPersistentDataContainer() {
      return new DataContainer();
   }

   synchronized Object raw(NamespacedKey key) {
      return values.get(key);
   }

   synchronized void putRaw(NamespacedKey key, Object value) {
      values.put(key, value);
   }

   public synchronized DataContainer copy() {
      DataContainer copy = new DataContainer();
      values.forEach((k, v) -> copy.values.put(k, copyOf(v)));
      return copy;
   }

   synchronized void copyInto(DataContainer target) {
      target.values.clear();
      values.forEach((k, v) -> target.values.put(k, copyOf(v)));
   }

   private static Object copyOf(Object value) {
      if (value instanceof byte[] a) {
         return a.clone();
      } else if (value instanceof int[] a) {
         return a.clone();
      } else if (value instanceof long[] a) {
         return a.clone();
      } else if (value instanceof DataContainer c) {
         return c.copy();
      } else if (value instanceof PersistentDataContainer[] a) {
         PersistentDataContainer[] copy = new PersistentDataContainer[a.length];
         for (int i = 0; i < a.length; i++) {
            copy[i] = (PersistentDataContainer) copyOf(a[i]);
         }
         return copy;
      }
      return value;
   }

   @Override
   public synchronized boolean equals(Object o) {
      if (!(o instanceof DataContainer other) || !values.keySet().equals(other.values.keySet())) {
         return false;
      }
      for (Map.Entry<NamespacedKey, Object> e : values.entrySet()) {
         if (!Objects.deepEquals(e.getValue(), other.values.get(e.getKey()))) {
            return false;
         }
      }
      return true;
   }

   @Override
   public synchronized int hashCode() {
      int h = 0;
      for (Map.Entry<NamespacedKey, Object> e : values.entrySet()) {
         h += e.getKey().hashCode() ^ Arrays.deepHashCode(new Object[]{e.getValue()});
      }
      return h;
   }

   @Override
   public synchronized String toString() {
      return values.toString();
   }
}
