/*
 * Something that holds a trust role and has a name.
 */
package me.selsarel.upgradeablehoppers.api.framework.trusted;

import org.jetbrains.annotations.NotNull;

/**
 * Something that holds a trust role.
 */
public interface RoleHolder {
	@NotNull
	String getName();
}
