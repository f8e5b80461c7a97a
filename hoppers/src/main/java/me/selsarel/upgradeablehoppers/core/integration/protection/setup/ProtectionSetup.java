/*
 * Asks the region protection hook to reload, and does nothing when no hook instance exists.
 */
package me.selsarel.upgradeablehoppers.core.integration.protection.setup;

import me.selsarel.upgradeablehoppers.transfer.region.RegionProtectionHook;

/**
 * Looks for the installed region plug-ins again, for a reload.
 */
public class ProtectionSetup {

   public void run() {
      RegionProtectionHook hook = RegionProtectionHook.getInstance();
      if (hook != null) {
         hook.reload();
      }
   }
}
