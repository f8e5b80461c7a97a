/*
 * Cancels every task the scheduler holds for this plug-in, repeating or one-off, in a single call.
 */
package me.selsarel.upgradeablehoppers.core.util;

import me.selsarel.upgradeablehoppers.core.PluginCore;

import org.bukkit.Bukkit;

/**
 * Cancels the plug-in's scheduled tasks when it is disabled.
 */
public final class TaskCleanup {

   private TaskCleanup() {
   }

   public static void run() {
      Bukkit.getScheduler().cancelTasks(PluginCore.getInstance().getPlugin());
   }
}
