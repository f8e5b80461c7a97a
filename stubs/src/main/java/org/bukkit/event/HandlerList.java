// Stand-in for the Bukkit API (org.bukkit.event.HandlerList): the listeners of one event class, kept in priority order.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> ALL_LISTS = new ArrayList<>();

    private final List<RegisteredListener> listeners = new ArrayList<>();
    private volatile RegisteredListener[] baked = new RegisteredListener[0];

    public HandlerList() {
        synchronized (ALL_LISTS) {
            ALL_LISTS.add(this);
        }
    }

    public static void unregisterAll(Plugin plugin) {
        synchronized (ALL_LISTS) {
            for (HandlerList list : ALL_LISTS) {
                list.unregister(plugin);
            }
        }
    }

    public static void unregisterAll(Listener listener) {
        synchronized (ALL_LISTS) {
            for (HandlerList list : ALL_LISTS) {
                list.unregister(listener);
            }
        }
    }

    public synchronized void register(RegisteredListener listener) {
        if (listeners.contains(listener)) {
            throw new IllegalStateException("This listener is already registered to priority " + listener.getPriority());
        }
        listeners.add(listener);
        bake();
    }

    public synchronized void unregister(Plugin plugin) {
        if (listeners.removeIf(l -> l.getPlugin().equals(plugin))) {
            bake();
        }
    }

    public synchronized void unregister(Listener listener) {
        if (listeners.removeIf(l -> l.getListener().equals(listener))) {
            bake();
        }
    }

    private void bake() {
        RegisteredListener[] array = listeners.toArray(new RegisteredListener[0]);
        // A stable sort keeps registration order within one priority.
        Arrays.sort(array, Comparator.comparingInt(l -> l.getPriority().getSlot()));
        baked = array;
    }

    public RegisteredListener[] getRegisteredListeners() {
        return baked;
    }
}
