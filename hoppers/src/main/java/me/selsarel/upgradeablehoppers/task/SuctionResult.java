/*
 * Tells a caller whether a pull failed and why, or whether plug-in or vanilla handling took the
 * item.
 */
package me.selsarel.upgradeablehoppers.task;

/**
 * The outcome of pulling one item entity into a hopper.
 */
public enum SuctionResult {
   FAILURE_CANT_SUCK,
   FAILURE_ITEM_INVALID,
   FAILURE_ITEM_FILTERED,
   FAILURE_REGION_PROTECTION,
   FAILURE_NO_SPACE,
   SUCCESS_PLUGIN,
   SUCCESS_VANILLA,
   SUCCESS_VANILLA_COMPLETELY
}
