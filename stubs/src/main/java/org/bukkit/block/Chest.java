// Stand-in for the Bukkit API (org.bukkit.block.Chest): a chest; getInventory() is the double inventory of a double chest.
package org.bukkit.block;

public interface Chest extends Container {
}
