/*
 * Exposes a name, an enum key and an item icon.
 */
package me.selsarel.upgradeablehoppers.api.framework.trusted.group;

import org.bukkit.inventory.ItemStack;

public interface GroupObject {
	String getName();

	Enum<?> getKey();

	ItemStack getIcon();
}
