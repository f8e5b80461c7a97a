// Stand-in for the Bukkit API (org.bukkit.plugin.EventExecutor): calls one handler method of a listener.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.Listener;

public interface EventExecutor {
    void execute(Listener listener, Event event) throws EventException;
}
