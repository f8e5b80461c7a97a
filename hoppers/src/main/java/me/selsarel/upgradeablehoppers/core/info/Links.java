/*
 * Supplies the banner's link texts, using "-" wherever a link is absent.
 */
package me.selsarel.upgradeablehoppers.core.info;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The support links printed in the start banner. No support server is set for this build.
 */
public class Links {
   public static String discordUrl = "-";

   /**
    * The website of the plugin description, or "-" when it names none.
    */
   public static String getWikiUrl(JavaPlugin plugin) {
      String website = plugin.getDescription().getWebsite();
      // A null website and an empty website both give "-".
      return website == null || website.isEmpty() ? "-" : website;
   }
}
