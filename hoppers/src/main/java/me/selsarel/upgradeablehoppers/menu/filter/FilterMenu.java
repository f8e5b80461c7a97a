/*
 * Shows one hopper link's filter items as pages and lets the player edit them. Clicking a stack in
 * the player's own inventory adds it, clicking a listed stack removes it, and buttons toggle
 * whitelist and strict mode or copy settings between links. refreshItems takes a snapshot of the
 * link's filter into filterItems, which countItems and setupItem then page through by index. A
 * shift-left paste can also record other links of the same hopper for saving.
 */
package me.selsarel.upgradeablehoppers.menu.filter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import me.selsarel.upgradeablehoppers.framework.gui.item.button.util.ItemButtons;
import me.selsarel.upgradeablehoppers.framework.gui.item.button.util.ItemStackButtons;
import me.selsarel.upgradeablehoppers.framework.gui.item.button.util.MenuMessages;
import me.selsarel.upgradeablehoppers.menu.gui.PagedMenu;
import me.selsarel.upgradeablehoppers.menu.confirm.ConfirmMenu;
import me.selsarel.upgradeablehoppers.framework.user.HopperUser;
import me.selsarel.upgradeablehoppers.storage.data.link.HopperLink;
import me.selsarel.upgradeablehoppers.player.PlayerHoppers;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Paged menu of one link's filter items. Every edit records the link in changedLinks, and
 * nothing is written until updateIfChanged runs.
 */
public class FilterMenu extends PagedMenu {

    /**
     * The link being edited, which is also the source when its settings are copied or pushed to
     * sibling links.
     */
    private final HopperLink link;
    /**
     * A copy of the link's filter taken by refreshItems, so the page indexes used by setupItem
     * stay stable until the next refresh.
     */
    private List<ItemStack> filterItems;
    /**
     * A set, so a link edited several times is saved only once; after a shift-left paste it may
     * also hold other links of the hopper.
     */
    private final Set<HopperLink> changedLinks = new HashSet<>();

    public FilterMenu(HopperUser user, HopperUser parent, HopperLink link) {
        super("filter", user, parent);
        this.link = link;
        build();
    }

    @Override
    public void onClick(@NotNull InventoryClickEvent event) {
        // A click outside any inventory has a null clicked inventory and throws here with "inv is
        // null" instead of reaching the parent handler.
        if (Objects.requireNonNull(event.getClickedInventory(), "inv is null").getType() == InventoryType.PLAYER) {
            //Click in inventory; check if material is in filter and add if not
            final ItemStack item = event.getCurrentItem();

            if (item != null) {
                // Only a non-null result counts as a change, so a stack the link rejects leaves
                // changedLinks and the page untouched.
                if (link.addFilterItem(item) != null) {
                    changedLinks.add(link);
                    // Reloading rebuilds filterItems from the link, so the newly added item
                    // appears in the list.
                    reload();
                }
            }
        } else {
            // Clicks in the menu's own inventory go to PagedMenu, which handles the buttons.
            super.onClick(event);
        }
    }

    @Override
    protected void refreshItems() {
        // Copied rather than referenced, so later additions or removals on the link do not shift
        // paging mid-render.
        filterItems = new ArrayList<>(link.getFilterItems());
    }

    @Override
    protected int countItems() {
        return filterItems.size();
    }

    @Override
    protected void buildContent() {
        //Change whitelist
        ItemButtons.addPlaceholderButton(
                this,
                "whitelist",
                null,
                new String[]{"{enabled}"},
                () -> new String[]{getTranslations().getString("filter." + (link.isWhitelist() ? "whitelist" : "blacklist"))},
                null,
                null,
                event -> {
                    link.toggleWhitelist();
                    changedLinks.add(link);
                    return true;
                }
        );

        //Change strict
        ItemButtons.addPlaceholderButton(
                this,
                "strict",
                null,
                new String[]{"{enabled}"},
                () -> new String[]{getTranslations().getString("w" + (link.isStrictFiltering() ? "yes" : "no"))},
                null,
                null,
                event -> {
                    link.toggleStrictFiltering();
                    changedLinks.add(link);
                    return true;
                }
        );

        //Copying between hoppers
        ItemButtons.addButton(
                this,
                "copy_paste",
                event -> {
                    final ClickType click = event.getClick();

                    // A plain left click merges the copied link's items into this filter without
                    // clearing it first, then takes over its whitelist and strict settings.
                    if (click == ClickType.LEFT) {
                        //Add from paste cache
                        final HopperLink otherLink = ((PlayerHoppers) user).getCopiedLink();

                        if (otherLink != null) {
                            // Each item goes through addFilterItem, so duplicates are handled the
                            // same way as a manual add.
                            otherLink.getFilterItems().forEach(link::addFilterItem);
                            link.setWhiteList(otherLink.isWhitelist());
                            link.setStrictFiltering(otherLink.isStrictFiltering());
                            changedLinks.add(link);
                            return true;
                        } else {
                            MenuMessages.send(this, "failure_copy_none", event);
                        }
                    } else if (click == ClickType.SHIFT_LEFT) {
                        //Replacing everything
                        new ConfirmMenu(user,
                                1,
                                1,
                                () -> link.getHopper().getLinks().forEach(other -> {
                                        //Exclude source

                                        if (other.equals(link)) {
                                            // Skipping the source matters because clearing it
                                            // first would leave its filter empty, so nothing would
                                            // be copied to the remaining links.
                                            return;
                                        }

                                        ((HopperLink) other).clearFilter();
                                        other.setWhiteList(link.isWhitelist());
                                        other.setStrictFiltering(link.isStrictFiltering());
                                        // Items are added after the clear, so each sibling ends
                                        // with exactly the source's items.
                                        link.getFilterItems().forEach(other::addFilterItem);
                                        // Siblings are only recorded when the confirm action runs,
                                        // and updateIfChanged saves them together with the source.
                                        changedLinks.add((HopperLink) other);
                                    }
                                )).open();
                    } else {
                        //Store filter to cache
                        ((PlayerHoppers) user).setCopiedLink(link);
                        MenuMessages.send(this, "success_copy", event);
                    }
                    // Every path except a successful left-click paste returns false.
                    return false;
                }
        );
    }

    @Override
    public void updateIfChanged() {
        // Saves each recorded link once, whichever edit added it.
        changedLinks.forEach(HopperLink::save);
        // Clearing the set means a second call without new edits saves nothing.
        changedLinks.clear();
    }

    @Override
    protected void setupItem(int slot, int index) {
        // The stack is captured by the button's handler, so a click removes that exact stack even
        // if the link's list has changed since.
        final ItemStack stack = filterItems.get(index);

        ItemStackButtons.addItemButton(
                this,
                "object",
                slot,
                stack,
                new String[]{"{item}"},
                () -> new String[]{stack.getType().toString()},
                null,
                null,
                event -> {
                    // The link is marked changed only when the removal actually succeeded.
                    if (link.removeFilterItem(stack)) {
                        changedLinks.add(link);
                        return true;
                    }

                    return false;
                }
        );
    }
}
