/*
 * Holds one public, mutable static string, so any code can replace it.
 */
package me.selsarel.upgradeablehoppers.core.util;

/**
 * The licensee shown in the start banner. No licence has been confirmed for this copy.
 */
public class LicenseInfo {
   public static String owner = "unconfirmed";
}
