/*
 * Holds one shared constant, MAX_ITEMS, fixed at 16.
 */
package me.selsarel.upgradeablehoppers.core.constants;

public class LimitConstants {

    public static final int MAX_ITEMS = 16;

}
