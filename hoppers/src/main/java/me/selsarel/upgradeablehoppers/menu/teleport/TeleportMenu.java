/*
 * Abstract paged menu that lists a TeleportHelper's filtered positions, one button per position,
 * and routes clicks on them. A right click tries to teleport the viewer, while any other click
 * goes first to checkClick and then, if not consumed, to the subclass's onPositionClick.
 * Subclasses supply the cost, per-position placeholder values, click handling, a hook run after
 * each build and the menu type. Removals made through removePosition surface through
 * updateIfChanged, which calls onPositionsChanged when the helper reports a pending update.
 */
package me.selsarel.upgradeablehoppers.menu.teleport;

import java.util.Map;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.menu.gui.PagedMenu;
import me.selsarel.upgradeablehoppers.core.menu.element.button.factory.Messages;
import me.selsarel.upgradeablehoppers.core.menu.element.button.factory.ObjectButton;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.api.framework.blockutil.impl.BlockPosition;
import me.selsarel.upgradeablehoppers.api.framework.exceptions.menu.UnhandledItemResponseException;

import org.bukkit.World;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TeleportMenu extends PagedMenu {

	protected final TeleportHelper helper;

	public TeleportMenu(
			@NotNull String type,
			HopperPlayer user,
			HopperPlayer menuUser,
			@Nullable World world,
			Map<Integer, ? extends BlockPosition> positions,
			String[] placeholders) {
		super(type, user, menuUser);
		// menuUser is handed to the helper because its busy state decides when changes are
		// reported.
		helper = new TeleportHelper(user, menuUser, world, positions, placeholders);
	}

	@Override
	protected final void refreshPositions() {
		// Rebuilds the list that setupItem indexes into; countPositions reads its size, so this
		// refresh has to happen first.
		helper.filterPositions();
	}

	@Override
	protected int countPositions() {
		return helper.filteredCount();
	}

	protected abstract double getCost();

	@Nullable
	protected abstract String[] getPlaceholders(BlockPosition position);

	protected abstract void onPositionClick(Integer id, BlockPosition position, InventoryClickEvent event);

	protected final void removePosition(int key) {
		helper.removeById(key);
	}

	/**
	 * Empty by default, so removals cause no visible change unless a subclass overrides this.
	 */
	protected void onPositionsChanged() {
	}

	/**
	 * Runs each time the menu has been built.
	 */
	protected abstract void onInit();

	/**
	 * The kind of positions listed.
	 */
	protected abstract Enum<?> getMenuType();

	@Override
	protected void build() {
		// onInit runs after the parent build, so it can rely on whatever that build set up.
		super.build();
		onInit();
	}

	@Override
	public void updateIfChanged() {
		if (helper.isPendingUpdate()) {
			onPositionsChanged();
		}
	}

	/**
	 * The default outcome is not consumed, so every non-right click falls through to
	 * onPositionClick.
	 */
	protected TeleportHelper.ClickOutcome checkClick(Integer id, BlockPosition position, ClickType type) {
		return new TeleportHelper.ClickOutcome(false, false);
	}

	@Override
	protected void setupItem(int slot, int index) {
		// index points into the filtered list, not into the map; the map key is looked up when the
		// button is clicked.
		final BlockPosition position = helper.filteredPositions.get(index);

		ObjectButton.add(
				this,
				"object",
				slot,
				null,
				helper.placeholders,
				() -> helper.withPlaceholders(position, getPlaceholders(position)),
				null,
				null,
				event -> {
					// Looked up at click time, so a position removed after the button was drawn
					// makes the click do nothing and return false.
					Integer id = helper.findId(position);
					if (id == null) {
						return false;
					}

					if (event.getClick() == ClickType.RIGHT) {
						// The viewer, not menuUser, is the one checked for permission and funds
						// and then teleported.
						switch (TeleportHelper.tryTeleport(viewer, position, getCost())) {
							// Only success closes the menu; the two failures keep it open and send
							// a message carrying the cost or the permission node.
							case SUCCESS -> close();
							case FAILURE_COST -> Messages.send(this, "failure_cost", event, new String[]{"{cost}"}, () -> new String[]{String.valueOf(getCost())}, null, null);
							case FAILURE_PERMISSION -> Messages.send(this, "failure_permission", event, new String[]{"{permission}"}, () -> new String[]{PluginCore.getInstance().getServerName() + ".teleport"}, null, null);
							default -> throw new UnhandledItemResponseException();
						}
					} else {
						TeleportHelper.ClickOutcome outcome = checkClick(id, position, event.getClick());
						if (outcome.consumed) {
							return outcome.returnValue;
						}

						onPositionClick(id, position, event);
					}

					return false;
				}
		);
	}

}
