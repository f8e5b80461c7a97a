/*
 * An action on a hopper that needs trust, which may or may not be open to region members.
 */
package me.selsarel.upgradeablehoppers.api.hopper.role;

/**
 * An action on a hopper that needs trust. Its toString() names the bypass permission.
 */
public interface RoleFlag {
	boolean allowsRegionMembers();
}
