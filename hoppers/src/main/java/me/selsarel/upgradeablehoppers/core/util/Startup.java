/*
 * Logs at debug level how long after the JVM started the plug-in finished its start-up.
 */
package me.selsarel.upgradeablehoppers.core.util;

import java.lang.management.ManagementFactory;

import me.selsarel.upgradeablehoppers.core.PluginCore;

/**
 * The end of the plug-in's start-up.
 */
public final class Startup {

   private Startup() {
   }

   public static void finish() {
      // The uptime comes from the runtime MXBean, in milliseconds since the JVM started.
      PluginCore.logDebug("Start-up finished " + ManagementFactory.getRuntimeMXBean().getUptime() + " ms after the server started.");
   }
}
