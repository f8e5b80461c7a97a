/*
 * Holds the state behind a menu that lists numbered block positions and teleports a player to one
 * of them. The keys {world}, {x}, {y} and {z} lead the placeholder list, and withPlaceholders
 * builds the matching four values for each position. filterPositions must run before filteredCount
 * or any read of filteredPositions, because that list stays null until then. removeById edits the
 * position map and marks a change, which isPendingUpdate reports only while the menu's user is not
 * busy.
 */
package me.selsarel.upgradeablehoppers.menu.teleport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.teleport.StoredLocation;
import me.selsarel.upgradeablehoppers.teleport.Teleportation;
import me.selsarel.upgradeablehoppers.api.framework.blockutil.impl.BlockPosition;
import me.selsarel.upgradeablehoppers.api.framework.economy.EconomyIntegration;

import org.apache.commons.lang.ArrayUtils;
import org.bukkit.World;
import org.jetbrains.annotations.Nullable;

public class TeleportHelper {

	protected final HopperPlayer user;
	protected final HopperPlayer menuUser;
	protected final Map<Integer, ? extends BlockPosition> positions;
	protected final World world;
	public final @Nullable String[] placeholders;
	/**
	 * Null until filterPositions runs; its order follows the map's iteration order at the time of
	 * that call.
	 */
	public List<? extends BlockPosition> filteredPositions;
	@Nullable
	protected Object cache;
	private boolean changed;

	public TeleportHelper(
			HopperPlayer user,
			HopperPlayer menuUser,
			@Nullable World world,
			Map<Integer, ? extends BlockPosition> positions,
			String[] placeholders
	) {
		this.user = user;
		this.menuUser = menuUser;
		this.positions = positions;
		this.world = world;
		// The four location keys come first so they line up with the four values withPlaceholders
		// puts first; for example, extra keys {"{name}"} give {world},{x},{y},{z},{name}.
		this.placeholders = (String[]) ArrayUtils.addAll(new String[]{"{world}", "{x}", "{y}", "{z}"}, placeholders);
	}

	public final String[] withPlaceholders(BlockPosition position, @Nullable String[] extra) {
		return (String[]) ArrayUtils.addAll(new String[]{position.world.getName(), String.valueOf(position.getX()), String.valueOf(position.getY()), String.valueOf(position.getZ())}, extra);
	}

	/**
	 * Linear search by equals over the map; it returns null once the position has been removed,
	 * and the first key in iteration order if a position appears under several keys.
	 */
	public Integer findId(BlockPosition position) {
		for (Map.Entry<Integer, ? extends BlockPosition> entry : positions.entrySet()) {
			if (entry.getValue().equals(position)) {
				return entry.getKey();
			}
		}
		return null;
	}

	public enum TeleportResult {
		SUCCESS,
		FAILURE_COST,
		FAILURE_PERMISSION
	}

	public static TeleportResult tryTeleport(HopperPlayer user, BlockPosition position, double cost) {
		// The permission node is the server name plus ".teleport"; it is checked before money, so
		// a player lacking both gets FAILURE_PERMISSION.
		if (user.getPlayer().hasPermission(PluginCore.getInstance().getServerName() + ".teleport")) {
			EconomyIntegration integration = PluginCore.getInstance().getEconomy();
			// Without an economy integration the cost is not checked at all.
			if (integration == null || integration.has(user.getPlayer(), cost)) {
				// the block above it; Teleportation centres the player on that block
				new Teleportation(user, new StoredLocation(
						position.getWorld(),
						position.getX(),
						position.getY() + 1,
						position.getZ()
				), cost, null, false);
			} else {
				return TeleportResult.FAILURE_COST;
			}
		} else {
			return TeleportResult.FAILURE_PERMISSION;
		}

		return TeleportResult.SUCCESS;
	}

	/**
	 * Lets a subclass decide a click: when consumed is true, the caller stops and returns
	 * returnValue.
	 */
	public static class ClickOutcome {

		public final boolean consumed;
		public final boolean returnValue;

		public ClickOutcome(boolean consumed, boolean returnValue) {
			this.consumed = consumed;
			this.returnValue = returnValue;
		}
	}

	public final void filterPositions() {
		// A null world keeps every position, otherwise only those whose world equals it. The list
		// is a fresh copy, so later removals from the map show only after the next call.
		this.filteredPositions = world == null ? new ArrayList<>(positions.values()) : positions.values().stream().filter(position -> position.world.equals(world)).collect(Collectors.toList());
	}

	public int filteredCount() {
		return filteredPositions.size();
	}

	public final void removeById(int key) {
		positions.remove(key);
		changed = true;
	}

	public boolean isPendingUpdate() {
		// changed is never reset, so after one removal every check made while the menu user is not
		// busy returns true.
		return changed && !menuUser.isBusy();
	}
}
