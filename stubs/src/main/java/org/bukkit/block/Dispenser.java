// Stand-in for the Bukkit API (org.bukkit.block.Dispenser): the Dispenser container state.
package org.bukkit.block;

public interface Dispenser extends Container {
}
