/*
 * Declares the disable hook of the version-specific behaviour object and the enum of supported
 * server versions. The enum's detect() maps the running Bukkit version to the newest constant
 * whose minor number is not above it.
 */
package me.selsarel.upgradeablehoppers.core.version.support;

import me.selsarel.upgradeablehoppers.core.handler.hopper.info.HandlerInfo;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

/**
 * The version-specific behaviour object, which can also stop the plugin.
 */
public interface VersionSupport {

   void disable();

   /**
    * Supported server versions. 1.15 has version id 1, every later version id 0.
    */
   enum ServerVersion implements HandlerInfo {
      v1_15(15, 1),
      v1_16(16, 0),
      v1_17(17, 0),
      v1_18(18, 0),
      v1_19(19, 0),
      v1_20(20, 0),
      v1_21(21, 0);

      private final int minor;
      private final int id;

      ServerVersion(int minor, int id) {
         this.minor = minor;
         this.id = id;
      }

      /**
       * The version id given to the constructor is returned as the handler options.
       */
      @Override
      public int getOptions() {
         return this.id;
      }

      /**
       * Read from the server's Bukkit version, e.g. "1.20.4-R0.1-SNAPSHOT". Versions newer than
       * the newest constant get the newest; older or unreadable ones give null.
       */
      @Nullable
      public static ServerVersion detect(Plugin plugin) {
         String version = Bukkit.getBukkitVersion();
         // The part after the first dash is dropped and the rest split on dots, so
         // "1.20.4-R0.1-SNAPSHOT" gives the parts 1, 20 and 4.
         String[] parts = version.split("-")[0].split("\\.");
         int minor;
         try {
            minor = Integer.parseInt(parts[1]);
         } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            plugin.getLogger().warning("Unknown server version: " + version);
            return null;
         }

         ServerVersion found = null;
         for (ServerVersion serverVersion : values()) {
            // values() follows declaration order, which rises by minor, so the last match wins:
            // minor 22 gives v1_21, minor 19 gives v1_19, and minor 14 matches nothing.
            if (serverVersion.minor <= minor) {
               found = serverVersion;
            }
         }

         if (found == null) {
            plugin.getLogger().warning("Unsupported server version: " + version);
         }

         return found;
      }
   }
}
