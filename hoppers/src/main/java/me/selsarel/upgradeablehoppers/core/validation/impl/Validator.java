/*
 * Sends a request string, URL-encoded as a query parameter, to a validation address and treats any
 * reply other than HTTP 200 as a refusal. On a refusal the plugin is disabled and an IOException
 * is thrown to the caller.
 */
package me.selsarel.upgradeablehoppers.core.validation.impl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;

import org.bukkit.Bukkit;

/**
 * Part of the background validation: asks the licence server whether the request is valid and
 * disables the plugin when it is refused. The server's address is the system property
 * "uhoppers.validation.address", which points at this machine.
 */
public class Validator {
   public static final String ADDRESS_PROPERTY = "uhoppers.validation.address";

   public static void validate(String request) throws IOException {
      String address = System.getProperty(ADDRESS_PROPERTY, "http://127.0.0.1:8089/validate");
      boolean valid;
      try {
         HttpURLConnection connection = (HttpURLConnection) new URL(address + "?request=" + URLEncoder.encode(request, StandardCharsets.UTF_8.name())).openConnection();
         // Both timeouts are five seconds, so an address that does not answer ends in a refusal
         // rather than a hang.
         connection.setConnectTimeout(5000);
         connection.setReadTimeout(5000);
         valid = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
         connection.disconnect();
      } catch (IOException e) {
         // A connection failure counts as a refusal, the same as a non-200 reply.
         valid = false;
      }

      if (!valid) {
         Bukkit.getPluginManager().disablePlugin(UpgradeableHoppers.getInstance());
         throw new IOException("Validation refused.");
      }
   }
}
