/*
 * Builds the proxy's Connect plugin message in memory and sends it through the player on the
 * BungeeCord channel.
 */
package me.selsarel.upgradeablehoppers.core.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import me.selsarel.upgradeablehoppers.core.PluginCore;

import org.bukkit.entity.Player;

/**
 * Moves players between the servers of a BungeeCord-compatible proxy.
 */
public final class ProxyUtil {

   private ProxyUtil() {
   }

   public static void sendToServer(Player player, String serverName) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (DataOutputStream out = new DataOutputStream(bytes)) {
         // The message is the subchannel "Connect" followed by the target server name, each
         // written by writeUTF with a length prefix.
         out.writeUTF("Connect");
         out.writeUTF(serverName);
      } catch (IOException e) {
         PluginCore.logError("Failed to send player " + player.getName() + " to server " + serverName, e);
         // If writing fails, nothing is sent.
         return;
      }

      player.sendPluginMessage(PluginCore.getInstance().getPlugin(), "BungeeCord", bytes.toByteArray());
   }
}
