// Stand-in for the Bukkit API (org.bukkit.block.data.BlockData): the data of a block beyond its material.
package org.bukkit.block.data;

public interface BlockData extends Cloneable {
   String getAsString();

   BlockData clone();
}
