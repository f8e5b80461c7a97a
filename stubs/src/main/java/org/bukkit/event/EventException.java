// Stand-in for the Bukkit API (org.bukkit.event.EventException): wraps what an event handler threw.
package org.bukkit.event;

public class EventException extends Exception {
    public EventException(Throwable cause) {
        super(cause);
    }

    public EventException(String message) {
        super(message);
    }
}
