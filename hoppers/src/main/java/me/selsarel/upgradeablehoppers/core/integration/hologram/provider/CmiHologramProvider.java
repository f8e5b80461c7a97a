/*
 * Binds the hologram provider to the plugin named "CMI", so construction fails unless it is
 * enabled.
 */
package me.selsarel.upgradeablehoppers.core.integration.hologram.provider;

import me.selsarel.upgradeablehoppers.core.integration.hologram.HologramProvider;

public class CmiHologramProvider extends HologramProvider {

   public CmiHologramProvider() {
      super("CMI");
   }
}
