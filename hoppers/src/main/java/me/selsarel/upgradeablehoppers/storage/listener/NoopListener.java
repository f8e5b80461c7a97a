/*
 * EventListener that ignores every event, for places where a listener is required but nothing
 * should react.
 */
package me.selsarel.upgradeablehoppers.storage.listener;

import me.selsarel.upgradeablehoppers.core.storage.data.Event;

import org.jetbrains.annotations.NotNull;

public class NoopListener implements EventListener {
    @Override
    public void onEvent(@NotNull Event event) {

    }
}
