// Stand-in for the Bukkit API (org.bukkit.plugin.ServicePriority): the highest registered provider of a service wins.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest,
    Low,
    Normal,
    High,
    Highest
}
