/*
 * Builds a paged confirmation menu that shows an info item and attaches a confirm dialog and a
 * cancel dialog to a ConfirmAction holding the user, two ints and a callback. The static
 * showConfirm is generic over a menu's type parameters, so any Menu can attach the same pair of
 * dialogs to its own action.
 */
package me.selsarel.upgradeablehoppers.menu.confirm;

import me.selsarel.upgradeablehoppers.core.gui.menu.Menu;
import me.selsarel.upgradeablehoppers.menu.gui.PagedMenu;
import me.selsarel.upgradeablehoppers.core.gui.data.holder.MenuDataHolder;
import me.selsarel.upgradeablehoppers.core.gui.data.state.MenuState;
import me.selsarel.upgradeablehoppers.menu.item.MenuItem;
import me.selsarel.upgradeablehoppers.core.gui.item.base.factory.MenuInfo;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.core.util.dialog.MenuDialogs;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class ConfirmMenu extends PagedMenu {

	protected final ConfirmAction action;

	public ConfirmMenu(@NotNull HopperPlayer user, int id, int object, @NotNull Runnable yesAction) {
		super("action-confirm", user);

		// The action is assigned before build() so that any content building that build triggers
		// already sees a non-null action.
		this.action = new ConfirmAction(user, id, object, yesAction);
		build();
	}

	/**
	 * The player is read once here and captured by both callbacks, each of which runs its side of
	 * the action and then returns false.
	 */
	public static <M extends Menu<M, S, V, T>, S extends MenuState<V, T>, V extends MenuDataHolder, T extends MenuItem<V>> void showConfirm(M menu, HopperPlayer user, ConfirmAction action) {
		Player player = user.getPlayer();
		MenuDialogs.open(menu, "confirm", null, null, null, null, null, () -> {
			action.onConfirm(player, menu);
			return false;
		});

		MenuDialogs.open(menu, "cancel", null, null, null, null, null, () -> {
			action.onCancel(player, menu);
			return false;
		});
	}

	@Override
	protected void buildContent() {
		MenuInfo.add(this, "info");
		showConfirm(this, viewer, action);
	}
}
