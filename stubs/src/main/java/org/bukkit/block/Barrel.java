// Stand-in for the Bukkit API (org.bukkit.block.Barrel): the Barrel container state.
package org.bukkit.block;

public interface Barrel extends Container {
}
