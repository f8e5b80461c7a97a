package me.selsarel.stacker.settings;

/**
 * The data kept with each stack.
 */
public interface StackSettings {

  int getAmount();

  void setAmount(int amount);

  /**
   * Holds the amount of one stack, so every stack needs its own object.
   */
  class DefaultStackSettings implements StackSettings {

    private int amount;

    public DefaultStackSettings(int amount) {
      this.amount = amount;
    }

    public static DefaultStackSettings createDefault() {
      return new DefaultStackSettings(1);
    }

    @Override
    public int getAmount() {
      return amount;
    }

    @Override
    public void setAmount(int amount) {
      this.amount = amount;
    }
  }
}
