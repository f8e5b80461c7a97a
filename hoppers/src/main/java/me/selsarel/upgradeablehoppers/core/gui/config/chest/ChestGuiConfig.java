/*
 * Keeps one loaded gui.yml per running plugin instance, created lazily by get and dropped by
 * clear. getMenuSettings builds a MenuSettings for a menu id from the section of the same name on
 * the first request and caches it on the loaded object. Clearing is what makes later reads see
 * edits to the file.
 */
package me.selsarel.upgradeablehoppers.core.gui.config.chest;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.core.gui.config.GuiFile;
import me.selsarel.upgradeablehoppers.framework.menu.config.menu.settings.MenuSettings;

import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The chest menu file (gui.yml): one section per menu id.
 */
public class ChestGuiConfig extends GuiFile {

    public static final String FILE = "gui.yml";
    @Nullable
    private static ChestGuiConfig loaded;
    private final Map<String, MenuSettings> menus = new HashMap<>();

    public ChestGuiConfig(JavaPlugin plugin) {
        super(plugin, FILE);
    }

    @NotNull
    public static synchronized ChestGuiConfig get() {
        // a new start of the plugin reads its own data folder
        if (loaded == null || loaded.plugin != UpgradeableHoppers.getInstance()) {
            loaded = new ChestGuiConfig(UpgradeableHoppers.getInstance());
        }
        return loaded;
    }

    public static Collection<ChestGuiConfig> getAll() {
        return Collections.singletonList(get());
    }

    @Nullable
    public static ChestGuiConfig getLoaded() {
        // Unlike get, never loads: the result is null until get has run, and again after clear.
        return loaded;
    }

    /**
     * The next menu reads the file again.
     */
    public static synchronized void clear() {
        loaded = null;
    }

    @NotNull
    public static MenuSettings getMenuSettings(@NotNull String id) {
        ChestGuiConfig gui = get();
        // Locked on the map because HashMap is not thread-safe and one id must not be built twice.
        // A missing section is passed on as null.
        synchronized (gui.menus) {
            return gui.menus.computeIfAbsent(id, key -> new MenuSettings(key, gui.config.getConfigurationSection(key)));
        }
    }
}
