/*
 * Keeps the base permission-number lookup unchanged and only requires, at construction, that
 * LuckPerms is enabled, throwing IllegalStateException otherwise.
 */
package me.selsarel.upgradeablehoppers.core.integration.permission;

import org.bukkit.Bukkit;

/**
 * Used while LuckPerms is enabled. LuckPerms resolves the player's permissions, so the numbers are
 * read from them the same way.
 */
public class LuckPermsHandler extends PermissionHandler {

   public LuckPermsHandler() {
      if (!Bukkit.getPluginManager().isPluginEnabled("LuckPerms")) {
         throw new IllegalStateException("LuckPerms is not enabled.");
      }
   }
}
