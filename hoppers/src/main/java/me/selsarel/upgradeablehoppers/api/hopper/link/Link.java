/*
 * A hopper's link to a container: its filter settings, where it points, and whether it is still in
 * place. addFilterItem returns an item and removeFilterItem returns a boolean.
 */
package me.selsarel.upgradeablehoppers.api.hopper.link;

import me.selsarel.upgradeablehoppers.api.framework.blockutil.BlockPosition;
import me.selsarel.upgradeablehoppers.api.hopper.Coordinate;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * A link from a hopper to a container, as seen by the API.
 */
public interface Link {
	void setWhiteList(boolean whitelist);

	void setStrictFiltering(boolean strict);

	/**
	 * Returns an ItemStack, which callers should read after adding.
	 */
	ItemStack addFilterItem(@NotNull ItemStack item);

	boolean removeFilterItem(ItemStack item);

	/**
	 * canTransfer and passesFilter are two separate checks on the same item.
	 */
	boolean canTransfer(@NotNull ItemStack item);

	boolean passesFilter(@NotNull ItemStack item);

	@NotNull
	BlockPosition getPosition();

	@NotNull
	Material getType();

	@NotNull
	World getWorld();

	boolean isLoaded();

	/**
	 * False once the hopper no longer holds this link.
	 */
	boolean exists();

	@NotNull
	Coordinate getCoordinate();
}
