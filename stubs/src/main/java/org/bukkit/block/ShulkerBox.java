// Stand-in for the Bukkit API (org.bukkit.block.ShulkerBox): the shulker box container state.
package org.bukkit.block;

public interface ShulkerBox extends Container {
}
