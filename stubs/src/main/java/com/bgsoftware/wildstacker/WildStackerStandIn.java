// Stand-in for the WildStacker plug-in (loaded under the name "WildStacker"); its stacks live in WildStackerAPI.
package com.bgsoftware.wildstacker;

import org.bukkit.plugin.java.JavaPlugin;

public class WildStackerStandIn extends JavaPlugin {
}
