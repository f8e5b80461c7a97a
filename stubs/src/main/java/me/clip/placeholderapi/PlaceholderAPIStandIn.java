// Stand-in for the PlaceholderAPI plug-in (loaded under the name "PlaceholderAPI"); its placeholders are filled by PlaceholderAPI.
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIStandIn extends JavaPlugin {
}
