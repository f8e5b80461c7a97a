/*
 * Binds the hologram provider to the plugin named "DecentHolograms", so construction fails unless
 * it is enabled.
 */
package me.selsarel.upgradeablehoppers.core.integration.hologram.provider;

import me.selsarel.upgradeablehoppers.core.integration.hologram.HologramProvider;

public class DecentHologramsProvider extends HologramProvider {

   public DecentHologramsProvider() {
      super("DecentHolograms");
   }
}
