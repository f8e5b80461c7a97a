/*
 * Holds one shared integer constant for use elsewhere in the program.
 */
package me.selsarel.upgradeablehoppers.core.constants;

public class Limits {
  public static final int LIMIT = 16;
}
