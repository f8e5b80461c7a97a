/*
 * Base of the player menus. It tracks each player's current menu in a shared static map, lays
 * buttons and one page of list entries into a chest inventory, and moves from CREATED to OPEN to
 * CLOSED. prepare loads the entries and their count; draw, reached through build, refresh or
 * reload, calls populate, buildContent, the page and back buttons, setupItem for each entry slot
 * of the page, and then refreshAll. MenuListener routes clicks and closes back through the static
 * map, and opening a menu closes the player's previous one.
 */
package me.selsarel.upgradeablehoppers.core.gui.menu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.core.gui.config.chest.ChestGuiConfig;
import me.selsarel.upgradeablehoppers.core.gui.data.holder.MenuDataHolder;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.framework.menu.config.MessageProvider;
import me.selsarel.upgradeablehoppers.framework.menu.config.item.settings.ButtonSettings;
import me.selsarel.upgradeablehoppers.framework.menu.config.menu.settings.MenuSettings;
import me.selsarel.upgradeablehoppers.framework.menu.gui.MenuState;
import me.selsarel.upgradeablehoppers.framework.menu.item.base.button.ButtonItem;
import me.selsarel.upgradeablehoppers.menu.item.MenuItem;

import org.bukkit.Bukkit;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A chest menu bound to a player: configured buttons, a paged list of entries and a state. The
 * settings of the menu id come from the GUI file.
 */
public abstract class Menu<M extends Menu<M, S, V, T>, S extends me.selsarel.upgradeablehoppers.core.gui.data.state.MenuState<V, T>, V extends MenuDataHolder, T extends MenuItem<V>> {

    /**
     * Holds at most one menu per player UUID; a closed menu stays here only while it is cached.
     */
    private static final Map<UUID, Menu<?, ?, ?, ?>> openMenus = new ConcurrentHashMap<>();

    /**
     * Maps slots to buttons; every draw clears and refills it.
     */
    protected final Map<Integer, ButtonItem> items = new HashMap<>();
    protected final String type;
    // The first constructor argument is the acting player; the second is the player the menu is about.
    protected final HopperPlayer user;
    /**
     * viewer and player refer to the same object as user.
     */
    protected final HopperPlayer viewer;
    protected final HopperPlayer player;
    /**
     * parent and session both hold the target player.
     */
    protected final HopperPlayer parent;
    protected final HopperPlayer session;
    protected final MenuSettings settings;
    protected final boolean loadLocations;
    protected final Executor executor;
    /**
     * Zero-based; prepare clamps it down to the last page.
     */
    protected int page;
    /**
     * The menu that was open when this one was created; goBack reopens it.
     */
    @Nullable
    private Menu<?, ?, ?, ?> previous;
    private MenuState state = MenuState.CREATED;
    /**
     * The page last drawn; -1 until the first draw, so an updateItem call before that always does
     * a full refresh.
     */
    private int shownPage = -1;
    /**
     * Total entries: the counted items plus the counted positions.
     */
    private int count;
    /**
     * While true, closing keeps this menu in openMenus.
     */
    private boolean cached;

    protected Menu(@NotNull String type, @NotNull HopperPlayer user, @NotNull HopperPlayer target, boolean loadLocations) {
        this.type = type;
        this.user = user;
        this.viewer = user;
        this.player = user;
        this.parent = target;
        this.session = target;
        this.settings = ChestGuiConfig.getMenuSettings(type);
        this.loadLocations = loadLocations;
        // Tasks given to executor run through the Bukkit async scheduler, off the main thread.
        this.executor = runnable -> Bukkit.getScheduler().runTaskAsynchronously(UpgradeableHoppers.getInstance(), runnable);
        // A menu opened from another open menu leads back to it.
        Menu<?, ?, ?, ?> current = openMenus.get(user.getUniqueId());
        // A current menu that is closed or not yet opened does not become a back target.
        this.previous = current != null && current.state == MenuState.OPEN ? current : null;
    }

    @Nullable
    public static Menu<?, ?, ?, ?> getOpenMenu(@NotNull UUID uuid) {
        return openMenus.get(uuid);
    }

    public abstract Inventory getInventory();

    @NotNull
    public abstract MessageProvider getMessageProvider();

    public abstract void onClick(@NotNull InventoryClickEvent event);

    public abstract void removeButton(int slot);

    public abstract void setItem(int slot, MenuItem item);

    protected abstract void setItemStack(int slot, MenuItem item);

    protected abstract void clearItems();

    /**
     * Adds the buttons of this menu.
     */
    protected abstract void buildContent();

    protected void refreshItems() {
    }

    protected int countItems() {
        return 0;
    }

    protected void refreshPositions() {
    }

    protected int countPositions() {
        return 0;
    }

    protected void setupItem(int slot, int index) {
    }

    /**
     * Saves what the menu changed. Runs when the menu closes.
     */
    public void updateIfChanged() {
    }

    protected abstract void addPageButtons();

    protected abstract void addBackButton(@NotNull String menu);

    protected abstract void refreshAll();

    public abstract void populate();

    /**
     * Loads the entries of the list.
     */
    public void prepare() {
        if (loadLocations) {
            refreshPositions();
        }

        refreshItems();
        count = countItems() + countPositions();

        // Keeps the page in range after the list shrinks: 15 entries over 7 slots make 3 pages, so
        // page 5 becomes 2; an empty list has 1 page, so the page becomes 0.
        if (page >= getPages()) {
            page = getPages() - 1;
        }
    }

    protected void build() {
        draw();
    }

    /**
     * Places every button and the entries of the current page into the inventory.
     */
    private void draw() {
        // Recorded first, so updateItem can tell whether a button changed the page after this
        // draw.
        shownPage = page;
        items.clear();
        // Both the map and the inventory are emptied, so no button from the last draw lingers.
        clearItems();
        populate();
        buildContent();
        addPageButtons();

        // Only a menu opened from another open menu gets a back button, labelled with that menu's
        // title.
        if (previous != null) {
            addBackButton(previous.getTitle());
        }

        List<Integer> slots = getEntrySlots();
        // Index of the first entry on the page: page 2 with 7 slots starts at entry 14, and the
        // loop stops at count, so the last page may leave slots empty.
        int first = page * slots.size();

        for (int i = 0; i < slots.size() && first + i < count; i++) {
            setupItem(slots.get(i), first + i);
        }

        refreshAll();
    }

    private List<Integer> getEntrySlots() {
        // Entries go into the slots of the "object" button; without that button the menu has no
        // entry slots and a single page.
        ButtonSettings entry = settings.getButton("object");
        return entry == null ? List.of() : entry.slots;
    }

    public int getPage() {
        return page;
    }

    public int getPages() {
        int perPage = getEntrySlots().size();
        // Ceiling division: 15 entries over 7 slots give (15 + 6) / 7 = 3 pages; the result is
        // never below 1.
        return perPage == 0 ? 1 : Math.max(1, (count + perPage - 1) / perPage);
    }

    public boolean hasNextPage() {
        return page + 1 < getPages();
    }

    @NotNull
    public String getTitle() {
        return settings.title;
    }

    public MenuState getState() {
        return state;
    }

    public void onOpen(@NotNull MenuState state) {
        this.state = state;
    }

    @Nullable
    public MenuItem getItem(int slot) {
        return items.get(slot);
    }

    /**
     * Redraws one button, or the whole menu when a button changed the page.
     */
    public void updateItem(int slot, MenuItem item) {
        // A click that changed the page makes a single-button update stale, so the whole menu is
        // redrawn instead.
        if (page != shownPage) {
            refresh();
            return;
        }

        // The item must be a ButtonItem, or this cast throws ClassCastException.
        ButtonItem button = (ButtonItem) item;
        button.refresh(this);
        setItem(slot, button);
        button.setMenu(this);
    }

    /**
     * Redraws every button.
     */
    public void update() {
        // Iterates over a copy, so a setItem implementation that changes items cannot disturb the
        // loop.
        new HashMap<>(items).forEach((slot, button) -> {
            button.refresh(this);
            setItem(slot, button);
        });
        refreshAll();
    }

    /**
     * Rebuilds the buttons from the entries already loaded.
     */
    public void refresh() {
        draw();
    }

    /**
     * Loads the entries again and rebuilds the menu.
     */
    public void reload() {
        prepare();
        draw();
    }

    public void open() {
        MenuListener.register();
        Menu<?, ?, ?, ?> current = openMenus.get(user.getUniqueId());
        if (current != null && current != this) {
            // the inventory of the other menu is replaced, so it is closed here
            current.onClose();
        }

        // The entry is replaced before the inventory opens, so the close event for the old
        // inventory no longer matches any menu.
        openMenus.put(user.getUniqueId(), this);
        user.getPlayer().openInventory(getInventory());
        onOpen(MenuState.OPEN);
    }

    public void close() {
        if (state == MenuState.OPEN) {
            // closeInventory fires a close event that MenuListener also routes to onClose; the
            // state check there turns the second call into a no-op.
            user.getPlayer().closeInventory();
            onClose();
        }
    }

    /**
     * Called when the inventory of this menu was closed.
     */
    protected void onClose() {
        // Makes onClose, which close, the listener and open can all reach, do its work once per
        // opening.
        if (state != MenuState.OPEN) return;
        state = MenuState.CLOSED;
        updateIfChanged();

        if (!cached) {
            // Removes the entry only while it still points at this menu, so a menu opened since
            // then is kept.
            openMenus.remove(user.getUniqueId(), this);
        }
    }

    public void goBack() {
        if (previous != null) {
            previous.open();
        } else {
            close();
        }
    }

    /**
     * Keeps the menu as the player's menu while it is closed for a chat prompt.
     */
    public void markCached() {
        // Set before closing, so onClose keeps the entry in openMenus.
        cached = true;

        if (state == MenuState.OPEN) {
            user.getPlayer().closeInventory();
            onClose();
        }
    }

    public void clearCache() {
        cached = false;

        // An open menu stays registered; its later close removes it, now that cached is false.
        if (state != MenuState.OPEN) {
            openMenus.remove(user.getUniqueId(), this);
        }
    }

    @Nullable
    public String[] getPlaceholderKeys() {
        return null;
    }

    @Nullable
    public String[] getPlaceholderValues() {
        return null;
    }

    public HopperPlayer getUser() {
        return user;
    }

    public MenuSettings getSettings() {
        return settings;
    }
}
