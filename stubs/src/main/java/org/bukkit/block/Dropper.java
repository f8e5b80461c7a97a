// Stand-in for the Bukkit API (org.bukkit.block.Dropper): the Dropper container state.
package org.bukkit.block;

public interface Dropper extends Container {
}
