/*
 * Compares the running version with the first line read from a configured address, off the main
 * thread. The first successful read is cached in a static field and returned without a new request
 * until init clears it. A missing source, an empty first line or any failure yields the running
 * version instead.
 */
package me.selsarel.upgradeablehoppers.core.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import me.selsarel.upgradeablehoppers.core.PluginCore;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the newest version from the configured update source, an address whose first line is the
 * version. Without a source it only reports the running version.
 */
public final class UpdateChecker {
   @Nullable
   private static String latestVersion;

   private UpdateChecker() {
   }

   /**
    * Forgets an earlier result, so the next check reads the source again.
    */
   public static void init() {
      latestVersion = null;
   }

   public static CompletableFuture<String> check(boolean notify, @Nullable String source, String version) {
      if (source == null || source.isBlank()) {
         return CompletableFuture.completedFuture(version);
      }

      if (latestVersion != null) {
         return CompletableFuture.completedFuture(latestVersion);
      }

      return CompletableFuture.supplyAsync(() -> {
         try {
            URLConnection connection = new URL(source).openConnection();
            // Five-second limits on connecting and reading stop the worker thread from waiting
            // indefinitely.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
               String line = reader.readLine();
               if (line == null || line.isBlank()) {
                  return version;
               }

               // The value is cached before the notice check. A failed or empty read is not
               // cached, so the next check tries again.
               latestVersion = line.trim();
            }
         } catch (Exception e) {
            PluginCore.logDebug("Update check failed: " + e.getMessage());
            return version;
         }

         // Any text that differs is reported, so an older remote version also triggers the notice.
         if (notify && !latestVersion.equals(version)) {
            PluginCore.logInfo("A new version is available: " + latestVersion + " (running " + version + ").");
         }

         return latestVersion;
      });
   }
}
