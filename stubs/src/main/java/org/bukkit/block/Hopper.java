// Stand-in for the Bukkit API (org.bukkit.block.Hopper): the Hopper container state.
package org.bukkit.block;

public interface Hopper extends Container {
}
