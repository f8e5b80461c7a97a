/*
 * Lists the two amount modes, PERCENTAGE and TOTAL, as enum constants.
 */
package me.selsarel.upgradeablehoppers.core.config.amount;

public enum AmountMode {
    PERCENTAGE,
    TOTAL
}
