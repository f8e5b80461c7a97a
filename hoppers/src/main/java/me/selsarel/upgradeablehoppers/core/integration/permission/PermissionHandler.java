/*
 * Scans the player's effective permissions for one prefix and keeps the largest numeric suffix.
 */
package me.selsarel.upgradeablehoppers.core.integration.permission;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

/**
 * Reads numeric permissions such as "uhoppers.hoppers.5" from the server's permissions.
 */
public class PermissionHandler {

   /**
    * The highest n of the granted permissions "prefix.n", or 0 when the player has none.
    */
   public int getPermissionNumber(Player player, String prefix) {
      if (player == null) {
         return 0;
      }

      // Both sides are lower-cased, so the match ignores case; with prefix "uhoppers.hoppers", the
      // permission "uhoppers.hoppers.5" yields the suffix "5".
      String start = prefix.toLowerCase() + ".";
      int highest = 0;
      for (PermissionAttachmentInfo info : player.getEffectivePermissions()) {
         String permission = info.getPermission().toLowerCase();
         // Permissions set to false are ignored.
         if (info.getValue() && permission.startsWith(start)) {
            try {
               // A non-numeric suffix such as "*" is skipped, and because highest starts at 0, a
               // negative number never wins.
               highest = Math.max(highest, Integer.parseInt(permission.substring(start.length())));
            } catch (NumberFormatException ignored) {
            }
         }
      }

      return highest;
   }
}
