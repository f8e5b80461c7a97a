/*
 * Declares the single amount getter that AmountView extends.
 */
package me.selsarel.stacker.api;

/**
 * Anything that holds a stack amount.
 */
public interface AmountInterface {

  int getAmount();
}
