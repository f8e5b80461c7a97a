// Stand-in for the AdvancedChests plug-in (loaded under the name "AdvancedChests"); its chests live in AdvancedChestsAPI.
package us.lynuxcraft.deadsilenceiv.advancedchests;

import org.bukkit.plugin.java.JavaPlugin;

public class AdvancedChestsStandIn extends JavaPlugin {
}
