// Stand-in for the Lands plug-in (loaded under the name "Lands"): its data is ready as soon as it is enabled.
package me.selsarel.lands;

import me.selsarel.lands.api.LandsIntegration;

import org.bukkit.plugin.java.JavaPlugin;

public class LandsStandIn extends JavaPlugin {

   @Override
   public void onEnable() {
      LandsIntegration.of(this).markLoaded();
   }
}
