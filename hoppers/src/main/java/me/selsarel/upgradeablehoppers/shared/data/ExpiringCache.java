/*
 * Values sit in a concurrent map together with their expiry time in milliseconds. Expired entries
 * are dropped lazily: all of them on each put, and a single one when get finds it.
 */
package me.selsarel.upgradeablehoppers.shared.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps each entry for a fixed number of seconds after it was put.
 */
public class ExpiringCache<K, V> {
  private final long lifetime;
  private final Map<K, Entry<V>> entries = new ConcurrentHashMap<>();

  public ExpiringCache(int seconds) {
    // Example: 30 seconds gives 30000; the long literal keeps the product from overflowing int.
    this.lifetime = seconds * 1000L;
  }

  public void put(K key, V value) {
    this.entries.values().removeIf(Entry::isExpired);
    this.entries.put(key, new Entry<>(value, System.currentTimeMillis() + this.lifetime));
  }

  public V get(K key) {
    Entry<V> entry = this.entries.get(key);
    if (entry == null) {
      return null;
    }

    if (entry.isExpired()) {
      // The two-argument remove leaves alone any fresher entry put under the same key in the
      // meantime.
      this.entries.remove(key, entry);
      return null;
    }

    return entry.value;
  }

  private static final class Entry<V> {
    private final V value;
    private final long expiry;

    private Entry(V value, long expiry) {
      this.value = value;
      this.expiry = expiry;
    }

    private boolean isExpired() {
      return System.currentTimeMillis() > this.expiry;
    }
  }
}
