/*
 * Holds one flag, fixed at construction, telling whether the plug-in is running for the first
 * time.
 */
package me.selsarel.upgradeablehoppers.core.setup;

/**
 * First-start facts.
 */
public class StartupInfo {
   private final boolean freshInstall;

   public StartupInfo(boolean freshInstall) {
      this.freshInstall = freshInstall;
   }

   /**
    * True when no earlier run left its version behind.
    */
   public boolean isFreshInstall() {
      return this.freshInstall;
   }
}
