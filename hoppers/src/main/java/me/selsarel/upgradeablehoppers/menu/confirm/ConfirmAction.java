/*
 * Only the Runnable given to the constructor is kept; a confirm runs it and then calls goBack on
 * the given menu, while a cancel calls goBack alone.
 */
package me.selsarel.upgradeablehoppers.menu.confirm;

import me.selsarel.upgradeablehoppers.core.gui.menu.Menu;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * What a confirm menu does: yes runs the action, and either answer leaves the menu.
 */
public class ConfirmAction {

	private final Runnable yesAction;

	public ConfirmAction(@NotNull HopperPlayer user, int id, int object, @NotNull Runnable yesAction) {
		this.yesAction = yesAction;
	}

	public void onConfirm(Player player, Menu<?, ?, ?, ?> menu) {
		// If the action throws, goBack is never reached and the menu stays open.
		yesAction.run();
		menu.goBack();
	}

	public void onCancel(Player player, Menu<?, ?, ?, ?> menu) {
		menu.goBack();
	}
}
