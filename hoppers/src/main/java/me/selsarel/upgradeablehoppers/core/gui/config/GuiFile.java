/*
 * Base class for YAML GUI files. The constructor copies the jar's default into the data folder
 * when no copy exists and loads it into config. patch merges the leaf keys the loaded config lacks
 * from the jar's copy and saves only if something was added. Subclasses read the loaded config.
 */
package me.selsarel.upgradeablehoppers.core.gui.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A GUI file in the data folder. The jar holds its shipped default.
 */
public abstract class GuiFile {

    protected final JavaPlugin plugin;
    protected final String name;
    protected final File file;
    protected YamlConfiguration config;

    protected GuiFile(JavaPlugin plugin, String name) {
        this.plugin = plugin;
        this.name = name;
        this.file = new File(plugin.getDataFolder(), name);

        if (!file.exists()) {
            // With false, saveResource never overwrites; it throws if the jar lacks the resource.
            plugin.saveResource(name, false);
        }

        this.config = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Adds the values of the shipped file that the file in the data folder lacks.
     */
    public void patch() throws IOException {
        // Resolved through the class loader of GuiFile rather than the plugin; a missing resource
        // skips the patch.
        InputStream in = GuiFile.class.getClassLoader().getResourceAsStream(name);
        if (in == null) return;

        YamlConfiguration shipped;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            shipped = YamlConfiguration.loadConfiguration(reader);
        }

        boolean changed = false;
        for (String key : shipped.getKeys(true)) {
            // Sections are skipped because their leaves come through getKeys(true) one by one, and
            // setting a whole section would replace leaves the file already has.
            if (!shipped.isConfigurationSection(key) && !config.contains(key)) {
                config.set(key, shipped.get(key));
                changed = true;
            }
        }

        if (changed) {
            config.save(file);
        }
    }

    public String getName() {
        return name;
    }
}
