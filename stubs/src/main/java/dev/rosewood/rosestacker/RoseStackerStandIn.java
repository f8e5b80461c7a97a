// Stand-in for the RoseStacker plug-in (loaded under the name "RoseStacker"); its stacks live in RoseStackerAPI.
package dev.rosewood.rosestacker;

import org.bukkit.plugin.java.JavaPlugin;

public class RoseStackerStandIn extends JavaPlugin {
}
