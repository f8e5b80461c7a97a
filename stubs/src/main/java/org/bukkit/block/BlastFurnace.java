// Stand-in for the Bukkit API (org.bukkit.block.BlastFurnace): a furnace variant.
package org.bukkit.block;

public interface BlastFurnace extends Furnace {
}
