package me.selsarel.upgradeablehoppers;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Test stand-in for an outside plug-in that this plug-in only looks for by name (its plugin.yml gives the name).
 */
public class NamedPlugin extends JavaPlugin {
}
