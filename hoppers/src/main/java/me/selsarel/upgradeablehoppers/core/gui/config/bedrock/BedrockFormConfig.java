/*
 * Holds at most one loaded forms file in a static field: load sets it, clear empties it, and
 * getLoaded and getAll read it. load first asks the provider for the language's file. Only if the
 * provider returns null does it take forms_<language>.yml from the data folder, or forms.yml when
 * that file is missing, which the base constructor copies from the jar if absent.
 */
package me.selsarel.upgradeablehoppers.core.gui.config.bedrock;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Function;

import me.selsarel.upgradeablehoppers.core.gui.config.GuiFile;

import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The texts of the forms shown to Bedrock players (forms.yml, or forms_&lt;language&gt;.yml when the
 * data folder has one).
 */
public class BedrockFormConfig extends GuiFile {

    public static final String FILE = "forms.yml";
    @Nullable
    private static BedrockFormConfig loaded;

    public BedrockFormConfig(JavaPlugin plugin, String name) {
        super(plugin, name);
    }

    public static boolean shouldLoad(JavaPlugin plugin) {
        // True when nothing is loaded or the loaded file belongs to a different plugin instance.
        return loaded == null || loaded.plugin != plugin;
    }

    /**
     * The provider may supply the file of a language; otherwise the file of the data folder is used.
     */
    public static void load(JavaPlugin plugin, String language, Function<String, BedrockFormConfig> provider) throws Exception {
        BedrockFormConfig config = provider.apply(language);

        if (config == null) {
            String name = "forms_" + language + ".yml";
            // The language file is looked for on disk only, so for language en this checks for
            // forms_en.yml and never copies one from the jar.
            config = new BedrockFormConfig(plugin, new File(plugin.getDataFolder(), name).exists() ? name : FILE);
        }

        loaded = config;
    }

    public static Collection<BedrockFormConfig> getAll() {
        return loaded == null ? Collections.emptyList() : Collections.singletonList(loaded);
    }

    @Nullable
    public static BedrockFormConfig getLoaded() {
        return loaded;
    }

    public static void clear() {
        loaded = null;
    }

    @NotNull
    public String getText(String key) {
        // A missing key gives an empty string, and & codes are translated into chat colour codes.
        return ChatColor.translateAlternateColorCodes('&', config.getString(key, ""));
    }
}
