/*
 * The hopper as other plug-ins see it: owner, position, items, links, suction and access. Item
 * calls give back what they could not handle, checks answer whether an item passes the hopper's
 * filters or the link filters, and addLink and removeLink change its targets. canAction checks a
 * player against a role flag.
 */
package me.selsarel.upgradeablehoppers.api.hopper;

import java.util.List;
import java.util.UUID;

import me.selsarel.upgradeablehoppers.api.events.hopper.link.LinkDeletionEvent;
import me.selsarel.upgradeablehoppers.api.framework.blockutil.BlockPosition;
import me.selsarel.upgradeablehoppers.api.hopper.link.Link;
import me.selsarel.upgradeablehoppers.api.hopper.role.RoleFlag;
import me.selsarel.upgradeablehoppers.api.player.HopperPlayer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An upgradeable hopper as seen by API users and events.
 */
public interface Hopper {
	@NotNull
	HopperStatus getStatus();

	/**
	 * canTransfer and passesLinkFilters are separate checks on the same item.
	 */
	boolean canTransfer(@NotNull ItemStack item);

	boolean passesLinkFilters(@NotNull ItemStack item);

	boolean canAction(@NotNull Player player, @NotNull RoleFlag role);

	@NotNull
	List<? extends Link> getLinks();

	Location getLocation();

	@NotNull
	UUID getOwner();

	void setOwner(@NotNull UUID owner);

	@NotNull
	World getWorld();

	boolean isFull();

	boolean hasLinks();

	boolean isChunkLoaded();

	/**
	 * @return the part that did not fit, or null.
	 */
	@Nullable
	ItemStack insertItem(@NotNull ItemStack item);

	/**
	 * The filterDelete argument lets the caller choose how filtered items are treated; like
	 * insertItem, the result may be null.
	 */
	@Nullable
	ItemStack addItem(@NotNull ItemStack item, boolean filterDelete);

	/**
	 * May return null.
	 */
	@Nullable
	ItemStack removeItem(@NotNull ItemStack item);

	/**
	 * Removes the link at the given world and coordinates; the reason is the one used by
	 * LinkDeletionEvent, and the executor may be null.
	 */
	boolean removeLink(@Nullable HopperPlayer executor, World world, int x, int y, int z, LinkDeletionEvent.Reason reason);

	void setSuction(boolean enabled);

	@NotNull
	ItemStack buildUpgradeableHopperItem();

	/**
	 * An owner may be given or left null; the other overload takes none.
	 */
	@NotNull
	ItemStack buildUpgradeableHopperItem(@Nullable UUID owner);

	Coordinate getCoordinate();

	@NotNull
	BlockPosition getPosition();

	/**
	 * Returns null when no link was made; the player may be null.
	 */
	@Nullable
	Link addLink(@NotNull Block block, @Nullable Player player);
}
