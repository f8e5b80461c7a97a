// Stand-in for the Bukkit API (org.bukkit.event.Listener): marker for classes holding event handlers.
package org.bukkit.event;

public interface Listener {
}
