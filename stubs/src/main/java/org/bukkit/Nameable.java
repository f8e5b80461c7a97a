// Stand-in for the Bukkit API (org.bukkit.Nameable): only the members this project calls.
package org.bukkit;

public interface Nameable {
   String getCustomName();

   void setCustomName(String name);
}
