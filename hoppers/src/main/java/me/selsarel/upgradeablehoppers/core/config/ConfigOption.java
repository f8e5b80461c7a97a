/*
 * Wraps one value of any type; getValue casts it unchecked to whatever type the caller asks for,
 * so a wrong type fails only where the result is used.
 */
package me.selsarel.upgradeablehoppers.core.config;

/**
 * A config option's current value, handed to a listener.
 */
public class ConfigOption {
   private final Object value;

   public ConfigOption(Object value) {
      this.value = value;
   }

   @SuppressWarnings("unchecked")
   public <T> T getValue() {
      return (T) this.value;
   }
}
