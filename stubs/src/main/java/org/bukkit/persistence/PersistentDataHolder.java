// Stand-in for the Bukkit API (org.bukkit.persistence.PersistentDataHolder): owner of a persistent data container.
package org.bukkit.persistence;

public interface PersistentDataHolder {
   PersistentDataContainer getPersistentDataContainer();
}
