/*
 * Declares an empty public class in the transfer package with no members.
 */
package me.selsarel.upgradeablehoppers.transfer;

public class TransferHub {
}
