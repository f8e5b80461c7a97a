/*
 * Stores a player, two ints and a Runnable. open builds a new ConfirmMenu from exactly those
 * values each time it is called, so the action runs only when that menu runs it.
 */
package me.selsarel.upgradeablehoppers.core.gui.bedrock.form.impl;

import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.menu.confirm.ConfirmMenu;

import org.jetbrains.annotations.NotNull;

/**
 * Offers a Bedrock player one action to run by a button, shown as the confirm menu.
 */
public class ActionForm {

    private final HopperPlayer user;
    private final int id;
    private final int object;
    private final Runnable action;

    public ActionForm(@NotNull HopperPlayer user, int id, int object, @NotNull Runnable action) {
        this.user = user;
        this.id = id;
        this.object = object;
        this.action = action;
    }

    public void open() {
        new ConfirmMenu(user, id, object, action).open();
    }
}
