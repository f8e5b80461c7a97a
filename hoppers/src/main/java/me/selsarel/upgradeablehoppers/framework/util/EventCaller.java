/*
 * Fires a Bukkit event through the plugin manager and then reports whether it was cancelled.
 */
package me.selsarel.upgradeablehoppers.framework.util;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public final class EventCaller {

    private EventCaller() {
    }

    /**
     * Fires the event and returns true when a listener cancelled it.
     */
    public static boolean call(Event event) {
        Bukkit.getPluginManager().callEvent(event);
        // An event that cannot be cancelled always gives false.
        return event instanceof Cancellable && ((Cancellable) event).isCancelled();
    }
}
