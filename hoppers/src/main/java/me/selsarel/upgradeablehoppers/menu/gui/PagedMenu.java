/*
 * A chest-style menu that keeps ButtonItems by slot in the inherited items map and mirrors them
 * into a Bukkit Inventory created in build. setButton stores a button, draws its item and then
 * refreshes it. Async buttons are recomputed on the executor, and the result is written back on
 * the main thread only if the slot still holds that button. A click on the menu's own inventory
 * goes to the button in that slot, and a true result redraws it. The page buttons move the
 * inherited page counter, and every text lookup goes through the user's ReloadableLanguage.
 */
package me.selsarel.upgradeablehoppers.menu.gui;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.framework.menu.config.MessageProvider;
import me.selsarel.upgradeablehoppers.core.gui.data.holder.MenuDataHolder;
import me.selsarel.upgradeablehoppers.core.gui.language.ReloadableLanguage;
import me.selsarel.upgradeablehoppers.menu.item.MenuItem;
import me.selsarel.upgradeablehoppers.framework.menu.item.base.button.ButtonItem;
import me.selsarel.upgradeablehoppers.core.menu.element.button.factory.ButtonFactory;
import me.selsarel.upgradeablehoppers.core.menu.element.button.factory.Messages;
import me.selsarel.upgradeablehoppers.framework.menu.item.base.button.RefreshableItem;
import me.selsarel.upgradeablehoppers.core.gui.menu.Menu;
import me.selsarel.upgradeablehoppers.framework.menu.gui.MenuState;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public abstract class PagedMenu extends Menu<PagedMenu, me.selsarel.upgradeablehoppers.core.gui.data.state.MenuState<MenuDataHolder, ButtonItem>, MenuDataHolder, ButtonItem> {
    protected Inventory inventory;
    /**
     * Holds the last slot whose button received a click. It is set before the button's handler
     * runs, so the handler can read it through getClickedSlot.
     */
    private int clickedSlot;

    public PagedMenu(@NotNull String type, @NotNull HopperPlayer user) {
        this(type, user, user);
    }

    public PagedMenu(@NotNull String type, @NotNull HopperPlayer user, @NotNull HopperPlayer target) {
        this(type, user, target, true);
    }

    public PagedMenu(@NotNull String type, @NotNull HopperPlayer user, @NotNull HopperPlayer target, boolean loadLocations) {
        super(type, user, target, loadLocations);
    }

    @Override
    protected void refreshAll() {
        // Only reattaches this menu to each RefreshableItem; it does not redraw any slot.
        for (ButtonItem item : items.values()) {
            if (item instanceof RefreshableItem) {
                ((RefreshableItem) item).setMenu(this);
            }
        }
    }

    @Override
    protected void addPageButtons() {
        // Pages are shown 1-based. For example, page 0 of 3 gives {current}=1, {next}=2 and
        // {pages}=3, and on the last page {next} shows the "value.none" translation.
        ButtonFactory.addButton(this, "page_next", null, new String[]{"{current}", "{next}", "{pages}"}, () -> {
            int page = getPage();

            return new String[]{
                    String.valueOf(page + 1),
                    (hasNextPage() ? String.valueOf(page + 2) : getTranslations().getString("value.none")),
                    String.valueOf(getPages())};
        }, null, null, event -> {
            // Returns true only when the page actually changed; otherwise it sends
            // failure_page_next and returns false.
            if (hasNextPage()) {
                page++;
                return true;

            } else {
                Messages.send(this, "failure_page_next", event);
                return false;
            }
        });

        ButtonFactory.addButton(this, "page_previous", null, new String[]{"{current}", "{previous}", "{pages}"}, () -> {
            int page = getPage();

            // For example, on page 2 {current} is 3 and {previous} is 2; on page 0 {previous}
            // shows "value.none".
            return new String[]{
                    String.valueOf(page + 1),
                    (page > 0 ? String.valueOf(page) : getTranslations().getString("value.none")),
                    String.valueOf(getPages())};
        }, null, null, event -> {
            if (getPage() > 0) {
                page--;
                return true;

            } else {
                Messages.send(this, "failure_page_previous", event);
                return false;
            }
        });
    }

    @Override
    public final void removeButton(int slot) {
        // The inventory slot is cleared only if a button was registered there.
        if (items.remove(slot) != null) {
            inventory.setItem(slot, null);
        }
    }

    @NotNull
    public final ReloadableLanguage getTranslations() {
        return ReloadableLanguage.get(user);
    }

    @NotNull
    public final ReloadableLanguage getMessages() {
        return getTranslations();
    }

    @NotNull
    @Override
    public MessageProvider getMessageProvider() {
        return getTranslations();
    }

    @Override
    protected void addBackButton(@NotNull String menu) {
        // {back} shows the target menu's name. The handler returns false because goBack leaves
        // this menu, so the slot needs no redraw.
        ButtonFactory.addButton(this, "back", null, new String[]{"{back}"}, () -> new String[]{menu}, null, null, event -> {
            goBack();
            return false;
        });
    }

    @Override
    public void setItem(int slot, MenuItem item) {
        // Any MenuItem passed here must be a ButtonItem, or the cast throws ClassCastException.
        setButton(slot, (ButtonItem) item);
    }

    public void setButton(int slot, ButtonItem button) {
        ButtonItem oldItem = items.put(slot, button);

        // The replaced button is detached so it no longer points at this menu.
        if (oldItem instanceof RefreshableItem) {
            ((RefreshableItem) oldItem).setMenu(null);
        }

        // The button's current item is drawn right away. For async buttons, refreshButton then
        // replaces it once the update finishes.
        setButtonItem(slot, button);
        refreshButton(slot, button);

        if (button.settings.hasInvalidTexture()) {
            Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "[Lands] [GUI] Invalid item texture detected. The server might print warning about inconsistent skull meta. You need to manually update them: https://wiki.example/New-Head-Textures");
        }
    }

    @Override
    protected void setItemStack(int slot, MenuItem item) {
        refreshButton(slot, (ButtonItem) item);
    }

    /**
     * Expects a button already registered at the slot; with none, button is null and apply throws.
     */
    protected final void setItemStack(int slot, ItemStack itemStack) {
        ButtonItem button = items.get(slot);
        button.apply(this, itemStack);
        button.refresh(this);
    }

    public int getClickedSlot() {
        return clickedSlot;
    }

    public void onClick(@NotNull InventoryClickEvent event) {
        // Throws when the click lands outside any inventory.
        Inventory clicked = Objects.requireNonNull(event.getClickedInventory(), "clicked inventory is null");
        // Clicks in the player's own inventory are ignored, so only the menu's slots reach
        // buttons.
        if (clicked.getType() == InventoryType.PLAYER) return;

        ButtonItem button = (ButtonItem) getItem(event.getSlot());
        if (button == null) return;
        this.clickedSlot = event.getSlot();

        // A true result from the button redraws just that slot.
        if (button.onClick(event)) {
            updateItem(event.getSlot(), button);
        }
    }

    public void setItem(int slot, ItemStack itemStack) {
        // Applies the stack to the slot's button and then calls update.
        setItemStack(slot, itemStack);
        update();
    }

    public final boolean checkPermission(String permission, InventoryClickEvent event) {
        if (user.getPlayer().hasPermission(permission)) {
            return true;

        } else {
            // The failure message fills {permission} with the permission that was checked.
            Messages.send(this, "failure_permission", event, new String[]{"{permission}"}, () -> new String[]{permission}, null, null);
            return false;
        }
    }

    public final Inventory getInventory() {
        return inventory;
    }

    protected final void setButtonItem(int slot, ButtonItem button) {
        inventory.setItem(slot, button.getItem());
    }

    @Override
    protected final void clearItems() {
        inventory.clear();
    }

    protected void refreshButton(int slot, ButtonItem button) {
        // Non-async buttons are not refreshed here; they keep whatever setButtonItem drew.
        if (button.settings.async) {
            // update off the main thread, only place the result if the slot still holds this button
            CompletableFuture.runAsync(() -> {
                // This runs on the menu's executor, off the main thread, with the user's player.
                button.update(user.getPlayer());

                // The slot may have been given a different button while the update ran off the
                // main thread. This check, on the main thread with the slots and the inventory,
                // keeps a slower, older update from overwriting it.
                PluginCore.getScheduler().runTask(() -> {
                    if (button.equals(items.get(slot))) {
                        setButtonItem(slot, button);
                    }
                });
            }, executor);
        }
    }

    @Override
    protected void build() {
        prepare();
        // The inventory is created before super.build runs, and every slot-writing method here
        // writes into it.
        inventory = Bukkit.createInventory(null, settings.size,
                PluginCore.getInstance().getTextKit().format(user.getPlayer(), getTitle()));
        super.build();
    }

    protected final void updateTitle() {
        // Does nothing unless the menu is OPEN, and throws if the player's top inventory is a
        // different one.
        if (getState() != MenuState.OPEN) return;
        InventoryView view = user.getPlayer().getOpenInventory();
        if (!inventory.equals(view.getTopInventory())) throw new UnsupportedOperationException("Player doesn't have this menu open");

        try {
            // If the running server API lacks setTitle, the error is swallowed and the title stays
            // unchanged.
            user.getPlayer().getOpenInventory().setTitle(PluginCore.getInstance().getTextKit().format(user.getPlayer(), getTitle()));
        } catch (NoSuchMethodError ignored) {
        }
    }

    @Override
    public void onOpen(@NotNull MenuState state) {
        super.onOpen(state);
        // Runs after super.onOpen, and updateTitle acts only if getState() then reports OPEN.
        updateTitle();
    }

    @Override
    public void populate() {
        // dynamic loaded menu items
        settings.getItems().stream()
                .filter(MenuDataHolder::isVisible)
                .forEach(button -> ButtonFactory.addButton(this, button, null, null, null, null, null, null));
    }
}
