/*
 * Read-only view of one world's hoppers: world identity plus hopper lookups and presence checks by
 * coordinates or location.
 */
package me.selsarel.upgradeablehoppers.cache;

import java.util.UUID;

import me.selsarel.upgradeablehoppers.api.hopper.Hopper;

import org.bukkit.Location;
import org.bukkit.World;

public interface WorldView {

  World getWorld();

  String getName();

  UUID getUniqueId();

  Hopper getHopper(int x, int y, int z);

  Hopper getHopper(Location location);

  boolean hasHopper(Location location);

}
