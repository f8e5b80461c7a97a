/*
 * Reads and sets an optional name, where setting also takes an optional command sender.
 */
package me.selsarel.upgradeablehoppers.api.hopper;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.Nullable;

public interface Nameable {
	@Nullable
	String getName();
	void setName(@Nullable CommandSender sender, @Nullable String name);
}
