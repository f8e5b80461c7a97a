// Stand-in for the WildStacker plug-in (loaded under the name "WildStacker"); its stacks live in WildStackerAPI.
package com.bgsoftware.wildstacker;

import com.bgsoftware.wildstacker.api.WildStackerAPI;
import com.bgsoftware.wildstacker.api.objects.StackedItem;

import org.bukkit.entity.Item;
import org.bukkit.plugin.java.JavaPlugin;

public class WildStackerStandIn extends JavaPlugin {

   public StackedItem getStackedItem(Item item) {
      return WildStackerAPI.getStackedItem(item);
   }
}
