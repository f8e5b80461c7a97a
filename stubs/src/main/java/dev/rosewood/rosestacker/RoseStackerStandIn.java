// Stand-in for the RoseStacker plug-in (loaded under the name "RoseStacker"); its stacks live in RoseStackerAPI.
package dev.rosewood.rosestacker;

import dev.rosewood.rosestacker.api.RoseStackerAPI;

import org.bukkit.plugin.java.JavaPlugin;

public class RoseStackerStandIn extends JavaPlugin {

   public RoseStackerAPI getApi() {
      return RoseStackerAPI.getInstance();
   }
}
