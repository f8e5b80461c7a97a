/*
 * Holds the mutable per-stack data class that SettingsDataType stores on entities; here it carries
 * only the amount.
 */
package me.selsarel.stacker.settings;

/**
 * Holds the type of the data kept with each stack.
 */
public interface StackSettings {

  /**
   * Holds the amount of one stack, so every stack needs its own object.
   */
  class DefaultStackSettings {

    private int amount;

    public DefaultStackSettings(int amount) {
      this.amount = amount;
    }

    public static DefaultStackSettings createDefault() {
      // A new stack counts one, its own entity.
      return new DefaultStackSettings(1);
    }

    public int getAmount() {
      return amount;
    }

    public void setAmount(int amount) {
      this.amount = amount;
    }
  }
}
