/*
 * Callback interface through which storage code hands each Event to a receiver.
 */
package me.selsarel.upgradeablehoppers.storage.listener;

import me.selsarel.upgradeablehoppers.core.storage.data.Event;

import org.jetbrains.annotations.NotNull;

public interface EventListener {
    void onEvent(@NotNull Event event);
}
