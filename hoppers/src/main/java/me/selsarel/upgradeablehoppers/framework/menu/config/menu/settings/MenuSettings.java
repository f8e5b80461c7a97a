/*
 * Builds one menu's settings from its configuration section: title and size, buttons keyed by name
 * for code to look up, an ordered list of static items, and message strings by key. Everything is
 * read in the constructor. The getters only return what was stored, with null for an unknown
 * button or message key.
 */
package me.selsarel.upgradeablehoppers.framework.menu.config.menu.settings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.selsarel.upgradeablehoppers.framework.menu.config.item.settings.ButtonSettings;

import org.bukkit.configuration.ConfigurationSection;
import org.jetbrains.annotations.Nullable;

/**
 * The settings of one menu id: title, size, the buttons the code places by key, the static items
 * and the menu's own messages.
 */
public class MenuSettings {

    public final String title;
    public final int size;
    private final Map<String, ButtonSettings> buttons = new HashMap<>();
    private final List<ButtonSettings> items = new ArrayList<>();
    private final Map<String, String> messages = new HashMap<>();

    public MenuSettings(String id, @Nullable ConfigurationSection section) {
        if (section == null) {
            throw new IllegalArgumentException("No menu settings for " + id);
        }

        // A missing title falls back to the menu id and a missing size to 27 slots.
        this.title = section.getString("title", id);
        this.size = section.getInt("size", 27);

        ConfigurationSection buttonSection = section.getConfigurationSection("buttons");
        if (buttonSection != null) {
            // getKeys(false) lists only the direct children, so each child section becomes one
            // button.
            for (String key : buttonSection.getKeys(false)) {
                buttons.put(key, new ButtonSettings(buttonSection.getConfigurationSection(key)));
            }
        }

        ConfigurationSection itemSection = section.getConfigurationSection("items");
        if (itemSection != null) {
            for (String key : itemSection.getKeys(false)) {
                // Static items are kept in the order getKeys returns them, and their keys are
                // dropped.
                items.add(new ButtonSettings(itemSection.getConfigurationSection(key)));
            }
        }

        ConfigurationSection messageSection = section.getConfigurationSection("messages");
        if (messageSection != null) {
            for (String key : messageSection.getKeys(false)) {
                messages.put(key, messageSection.getString(key));
            }
        }
    }

    /**
     * The static items, which have no action.
     */
    public Collection<ButtonSettings> getItems() {
        // The stored list itself is returned, so a caller can change it.
        return items;
    }

    @Nullable
    public ButtonSettings getButton(String key) {
        return buttons.get(key);
    }

    @Nullable
    public String getMessage(String key) {
        return messages.get(key);
    }
}
