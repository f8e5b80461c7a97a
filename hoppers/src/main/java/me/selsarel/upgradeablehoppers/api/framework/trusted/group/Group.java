/*
 * Describes a role holder group with a default flag, a color name and a required name.
 */
package me.selsarel.upgradeablehoppers.api.framework.trusted.group;

import me.selsarel.upgradeablehoppers.api.framework.trusted.RoleHolder;

import org.jetbrains.annotations.NotNull;

public interface Group extends RoleHolder {
	boolean isDefault();

	@NotNull
	String getColorName();

	@Override
	@NotNull
	String getName();
}
