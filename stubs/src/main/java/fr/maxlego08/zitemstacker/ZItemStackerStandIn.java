// Stand-in for the zItemStacker plug-in (loaded under the name "zItemStacker"): registers its ItemManager service on enable.
package fr.maxlego08.zitemstacker;

import fr.maxlego08.zitemstacker.api.ItemManager;

import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class ZItemStackerStandIn extends JavaPlugin {

   private final StandInItemManager itemManager = new StandInItemManager();

   public StandInItemManager getItemManager() {
      return this.itemManager;
   }

   @Override
   public void onEnable() {
      getServer().getServicesManager().register(ItemManager.class, this.itemManager, this, ServicePriority.Normal);
   }
}
