// Stand-in for the Bukkit API (org.bukkit.inventory.BlockInventoryHolder): an inventory holder that is a block.
package org.bukkit.inventory;

import org.bukkit.block.Block;

public interface BlockInventoryHolder extends InventoryHolder {
   Block getBlock();
}
