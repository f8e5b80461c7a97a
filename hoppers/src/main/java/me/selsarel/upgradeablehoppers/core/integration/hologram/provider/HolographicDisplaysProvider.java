/*
 * Binds the hologram provider to the plugin named "HolographicDisplays", so construction fails
 * unless it is enabled.
 */
package me.selsarel.upgradeablehoppers.core.integration.hologram.provider;

import me.selsarel.upgradeablehoppers.core.integration.hologram.HologramProvider;

public class HolographicDisplaysProvider extends HologramProvider {

   public HolographicDisplaysProvider() {
      super("HolographicDisplays");
   }
}
