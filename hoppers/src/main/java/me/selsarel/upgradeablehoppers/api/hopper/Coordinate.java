/*
 * Something at a block position that compares against given coordinates.
 */
package me.selsarel.upgradeablehoppers.api.hopper;

import org.bukkit.World;

/**
 * Something at a block position.
 */
public interface Coordinate {
	boolean equals(int x, int y, int z);

	/**
	 * Without a world of its own, only the block position is compared.
	 */
	default boolean equals(World world, int x, int y, int z) {
		return equals(x, y, z);
	}
}
