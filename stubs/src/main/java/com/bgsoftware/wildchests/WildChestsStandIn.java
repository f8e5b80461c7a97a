// Stand-in for the WildChests plug-in (loaded under the name "WildChests"); its chests live in WildChestsAPI.
package com.bgsoftware.wildchests;

import org.bukkit.plugin.java.JavaPlugin;

public class WildChestsStandIn extends JavaPlugin {
}
