/*
 * Reads one button's slots, item look and flags from a configuration section once, in the
 * constructor, into final fields that menus read later. The texture string is parsed into a URL
 * again each time it is asked for.
 */
package me.selsarel.upgradeablehoppers.framework.menu.config.item.settings;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import me.selsarel.upgradeablehoppers.core.gui.data.holder.MenuDataHolder;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.jetbrains.annotations.Nullable;

/**
 * One button of a menu file: its slots, its item and whether it is drawn off the main thread.
 */
public class ButtonSettings implements MenuDataHolder {

    public final List<Integer> slots;
    public final Material material;
    public final int amount;
    @Nullable
    public final String name;
    public final List<String> lore;
    @Nullable
    public final String texture;
    public final boolean async;
    public final boolean visible;

    public ButtonSettings(ConfigurationSection section) {
        this.slots = new ArrayList<>(section.getIntegerList("slots"));
        if (section.contains("slot")) {
            // A single "slot" key goes in front of any "slots" list, so slot 4 with slots [1, 2]
            // gives [4, 1, 2].
            this.slots.add(0, section.getInt("slot"));
        }

        // The material name is upper-cased before the lookup, so "stone" works; an unknown name
        // makes Material.valueOf throw IllegalArgumentException, and the constructor fails.
        this.material = Material.valueOf(section.getString("material", "STONE").toUpperCase());
        this.amount = section.getInt("amount", 1);
        this.name = section.getString("name");
        this.lore = section.getStringList("lore");
        this.texture = section.getString("texture");
        this.async = section.getBoolean("async", false);
        this.visible = section.getBoolean("visible", true);
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    /**
     * A head texture is a skin URL.
     */
    public boolean hasInvalidTexture() {
        // A texture that is set but does not parse as a URL is invalid; having no texture at all
        // is not.
        return texture != null && getTextureUrl() == null;
    }

    @Nullable
    public URL getTextureUrl() {
        if (texture == null) return null;
        try {
            return new URL(texture);
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
