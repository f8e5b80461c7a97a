/*
 * Lists four hopper states: owned, neutral and two pending deletion states.
 */
package me.selsarel.upgradeablehoppers.api.hopper;

public enum HopperStatus {
	OWNED,
	NEUTRAL,
	DELETION_PENDING_UNCLAIM,
	DELETION_PENDING_UNTRUST
}
