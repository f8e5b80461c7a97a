// Stand-in for the Bukkit API (org.bukkit.block.Smoker): a furnace variant.
package org.bukkit.block;

public interface Smoker extends Furnace {
}
