/*
 * Singleton facade over the default ReloadableLanguage. The language is looked up again on every
 * call, so a reloaded language is used at once. Any getter called before a language is loaded
 * throws NullPointerException with the given message.
 */
package me.selsarel.upgradeablehoppers.core.file.yaml.lang;

import java.util.Objects;

import me.selsarel.upgradeablehoppers.core.file.yaml.section.item.ItemTemplate;
import me.selsarel.upgradeablehoppers.core.gui.language.ReloadableLanguage;

/**
 * The default GUI language's strings and item templates.
 */
public class Messages {
   private static final Messages instance = new Messages();

   public static Messages getInstance() {
      return instance;
   }

   private ReloadableLanguage language() {
      return Objects.requireNonNull(ReloadableLanguage.getDefault(), "GUI language not loaded");
   }

   public ItemTemplate getItem(String key) {
      return language().getItem(key);
   }

   public String getString(String key) {
      return language().getString(key);
   }
}
