/*
 * Draws a menu button from its ButtonSettings. build() clones the icon, fills placeholders into
 * the configured name and lore, translates '&' colour codes and puts a skin texture on skull
 * items. The finished stack is cached and returned by getItem(). update() rebuilds it; refresh()
 * rebuilds it at once only for non-async buttons. apply() and setMenu() change what the next build
 * uses.
 */
package me.selsarel.upgradeablehoppers.framework.menu.item.base.button;

import java.net.URL;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.stream.Collectors;

import me.selsarel.upgradeablehoppers.core.gui.data.holder.MenuDataHolder;
import me.selsarel.upgradeablehoppers.core.gui.menu.Menu;
import me.selsarel.upgradeablehoppers.framework.menu.config.item.settings.ButtonSettings;
import me.selsarel.upgradeablehoppers.menu.item.MenuItem;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A clickable item of a menu. Its name and lore come from its settings, with placeholders filled
 * in when it is drawn.
 */
public class ButtonItem extends MenuItem<MenuDataHolder> implements RefreshableItem {

    public final ButtonSettings settings;
    @Nullable
    private final Function<InventoryClickEvent, Boolean> action;
    @Nullable
    private Menu<?, ?, ?, ?> menu;
    /**
     * The base stack every build starts from; it is always a copy, never the caller's own stack.
     */
    private ItemStack icon;
    /**
     * Volatile, so a stack that update() sets on one thread is visible to getItem() on another.
     */
    private volatile ItemStack item;

    public ButtonItem(@NotNull Menu<?, ?, ?, ?> menu, @NotNull ButtonSettings settings, @Nullable ItemStack icon, @Nullable String[] keys,
            @Nullable Callable<String[]> values, @Nullable Function<InventoryClickEvent, Boolean> action) {
        super(settings, keys, values);
        this.settings = settings;
        this.action = action;
        this.menu = menu;
        // Without an icon the button uses its configured material and amount, which default to
        // STONE and 1.
        this.icon = icon == null ? new ItemStack(settings.material, settings.amount) : icon.clone();
        // An async button shows its plain item until its first update has run.
        this.item = settings.async ? this.icon.clone() : build();
    }

    @Override
    public boolean isVisibleTo(@Nullable Menu<?, ?, ?, ?> menu) {
        return settings.isVisible();
    }

    @Override
    public void setMenu(@Nullable Menu<?, ?, ?, ?> menu) {
        this.menu = menu;
    }

    /**
     * Runs the action of the button. True means the button is to be redrawn.
     */
    public boolean onClick(InventoryClickEvent event) {
        return action != null && action.apply(event);
    }

    public void apply(Menu<?, ?, ?, ?> menu, ItemStack itemStack) {
        this.menu = menu;
        // The new icon takes effect only at the next build, so the cached item stays the same
        // until update() or refresh() runs.
        this.icon = itemStack.clone();
    }

    public void refresh(Menu<?, ?, ?, ?> menu) {
        this.menu = menu;

        // Async buttons are not rebuilt here; their item stays as it is until update() is called
        // for them.
        if (!settings.async) {
            update(menu.getUser().getPlayer());
        }
    }

    public ItemStack getItem() {
        return item;
    }

    public void update(Player player) {
        this.item = build();
    }

    private ItemStack build() {
        ItemStack stack = icon.clone();
        ItemMeta meta = stack.getItemMeta();
        // An item without meta, such as air, is returned as a plain copy with no name, lore or
        // texture.
        if (meta == null) return stack;

        // Keys and values come from MenuItem's helpers with the button's own placeholders; a
        // button without placeholders starts from an empty key array and a count of zero.
        String[] keys = appendPlaceholders(menu, placeholders == null ? new String[0] : placeholders);
        String[] values = resolvePlaceholders(menu, placeholderSupplier, placeholders == null ? 0 : placeholders.length);

        if (settings.name != null) {
            meta.setDisplayName(format(settings.name, keys, values));
        }

        if (!settings.lore.isEmpty()) {
            meta.setLore(settings.lore.stream().map(line -> format(line, keys, values)).collect(Collectors.toList()));
        }

        URL texture = settings.getTextureUrl();
        if (texture != null && meta instanceof SkullMeta) {
            // The profile UUID is derived from the texture URL, so the same URL always gives the
            // same profile id.
            PlayerProfile profile = Bukkit.createProfile(UUID.nameUUIDFromBytes(texture.toString().getBytes()), null);
            PlayerTextures textures = profile.getTextures();
            textures.setSkin(texture);
            profile.setTextures(textures);
            ((SkullMeta) meta).setOwnerProfile(profile);
        }

        stack.setItemMeta(meta);
        return stack;
    }

    public static String format(String text, @Nullable String[] keys, @Nullable String[] values) {
        if (keys != null && values != null) {
            // Pairs are matched by index up to the shorter array, and a pair with a null key or
            // value is skipped; keys {"{a}", "{b}"} with values {"1"} replace only {a}.
            for (int i = 0; i < keys.length && i < values.length; i++) {
                if (keys[i] != null && values[i] != null) {
                    text = text.replace(keys[i], values[i]);
                }
            }
        }

        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
