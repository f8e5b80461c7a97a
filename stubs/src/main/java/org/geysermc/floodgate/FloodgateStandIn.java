// Stand-in for the floodgate plug-in (loaded under the name "floodgate"); the Bedrock players live in FloodgateApi.
package org.geysermc.floodgate;

import org.bukkit.plugin.java.JavaPlugin;

public class FloodgateStandIn extends JavaPlugin {
}
