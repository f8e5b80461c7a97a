/*
 * Shows one hopper link's filter items as pages of buttons and lets the player edit them. Clicking
 * a stack in the player's own inventory adds it to the filter, and clicking a listed item removes
 * it. Other buttons toggle whitelist and strict mode, or copy settings between links. Each edit
 * changes the link object directly and records it in changedLinks, usually followed by reload().
 * updateIfChanged later saves every recorded link, including other links touched by the
 * apply-to-all action.
 */
package me.selsarel.upgradeablehoppers.menu.hopper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import me.selsarel.upgradeablehoppers.link.hopper.HopperLink;
import me.selsarel.upgradeablehoppers.menu.gui.PagedMenu;
import me.selsarel.upgradeablehoppers.menu.confirm.ConfirmMenu;
import me.selsarel.upgradeablehoppers.core.menu.element.button.factory.ButtonFactory;
import me.selsarel.upgradeablehoppers.core.menu.element.button.factory.Messages;
import me.selsarel.upgradeablehoppers.core.menu.element.button.factory.ObjectButton;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.player.PlayerHoppers;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * List menu over one link's filter items. Edits only mark links in changedLinks, and nothing is
 * written until updateIfChanged runs.
 */
public class FilterMenu extends PagedMenu {

    private final HopperLink link;
    /**
     * Copy of the link's items taken in refreshItems; countItems and setupItem read it, so it must
     * be set before either runs.
     */
    private List<ItemStack> filterItems;
    /**
     * A set, so a link edited several times is saved once; after the shift-left apply-to-all it
     * can also hold links other than link.
     */
    private final Set<HopperLink> changedLinks = new HashSet<>();

    public FilterMenu(HopperPlayer player, HopperPlayer session, HopperLink link) {
        super("filter", player, session);
        this.link = link;
        // build() is called only after link is assigned, since refreshItems and the buttons read
        // it.
        build();
    }

    @Override
    public void onClick(@NotNull InventoryClickEvent event) {
        // getClickedInventory is null for a click outside the window, and requireNonNull then
        // throws with "inv is null" rather than going on.
        final Inventory clickedInventory = Objects.requireNonNull(event.getClickedInventory(), "inv is null");

        // Clicks in the player's own inventory never reach PagedMenu; the clicked stack is offered
        // to the filter instead.
        if (clickedInventory.getType() == InventoryType.PLAYER) {
            final ItemStack currentItem = event.getCurrentItem();

            // Nothing is marked or reloaded when the slot is empty or addFilterItem returns null.
            if (currentItem != null
                    && link.addFilterItem(currentItem) != null) {
                changedLinks.add(link);
                reload();
            }
        } else {
            super.onClick(event);
        }
    }

    // load the filter items
    @Override
    protected void refreshItems() {
        // A new list, so the pages index a copy that later edits to the link cannot shift until
        // the next refresh.
        this.filterItems = new ArrayList<>(link.getFilterItems());
    }

    @Override
    protected int countItems() {
        return filterItems.size();
    }

    @Override
    protected void buildContent() {
        ButtonFactory.addButton(
                this,
                "whitelist",
                null,
                new String[]{"{enabled}"},
                () -> new String[]{getMessages().getString("filter." + (this.link.isWhitelist() ? "whitelist" : "blacklist"))},
                null,
                null,
                event -> {
                    // The flag flips in place; the {enabled} text comes from a supplier that reads
                    // isWhitelist, so it shows the new value whenever it is evaluated.
                    this.link.toggleWhitelist();
                    changedLinks.add(link);
                    return true;
                });

        ButtonFactory.addButton(
                this,
                "strict",
                null,
                new String[]{"{enabled}"},
                () -> new String[]{getMessages().getString("w" + (this.link.isStrictFiltering() ? "yes" : "no"))},
                null,
                null,
                event -> {
                    this.link.toggleStrictFiltering();
                    changedLinks.add(link);
                    return true;
                });

        ButtonFactory.addButton(
                this,
                "copy_paste",
                event -> {
                    ClickType click = event.getClick();

                    // Left click pastes: the copied link's items are added to this link's existing
                    // ones, not put in their place, while its whitelist and strict settings
                    // overwrite this link's.
                    if (click == ClickType.LEFT) {
                        // The copied link is held on the player object, so a link copied in one
                        // menu can be pasted in another link's menu.
                        HopperLink copied = ((PlayerHoppers) player).getCopiedLink();

                        if (copied != null) {
                            // Unlike onClick, addFilterItem's result is not checked here, so the
                            // link is marked even if no item was added.
                            copied.getFilterItems().forEach(link::addFilterItem);
                            link.setWhiteList(copied.isWhitelist());
                            link.setStrictFiltering(copied.isStrictFiltering());
                            changedLinks.add(link);
                            reload();
                            return false;
                        } else {
                            // With nothing copied only this message is sent, and the click falls
                            // through to return false.
                            Messages.send(this, "failure_copy_none", event);
                        }
                    } else if (click == ClickType.SHIFT_LEFT) {
                        // Shift-left pushes this link's items and settings to every other link of
                        // the manager, but only once ConfirmMenu runs the action; other links'
                        // filters are cleared first.
                        new ConfirmMenu(
                                player,
                                1,
                                1,
                                () -> this.link.getManager().getLinks().forEach(other -> {
                                    // The source link is skipped so its own items are not cleared
                                    // before being copied.
                                    if (other.equals(this.link)) return;

                                    ((HopperLink) other).clearFilterItems();
                                    other.setWhiteList(this.link.isWhitelist());
                                    other.setStrictFiltering(this.link.isStrictFiltering());
                                    this.link.getFilterItems().forEach(other::addFilterItem);

                                    // Other links are saved by this menu's updateIfChanged, not by
                                    // their own menus.
                                    changedLinks.add((HopperLink) other);
                                }))
                                .open();
                    } else {
                        ((PlayerHoppers) player).setCopiedLink(this.link);
                        // Any click type other than left or shift-left stores this link as the
                        // copy source before this message is sent.
                        Messages.send(this, "success_copy", event);
                    }

                    return false;
                });
    }

    @Override
    public void updateIfChanged() {
        // Clearing after saving means a second call saves nothing until new edits are recorded.
        changedLinks.forEach(HopperLink::save);
        changedLinks.clear();
    }

    @Override
    protected void setupItem(int slot, int index) {
        // The stack is captured per slot, so the button removes the object shown here, not
        // whatever sits at this index after a later change.
        ItemStack stack = filterItems.get(index);

        ObjectButton.add(
                this,
                "object",
                slot,
                stack,
                new String[]{"{item}"},
                () -> new String[]{stack.getType().toString()},
                null,
                null,
                event -> {
                    // The stack captured for this slot is removed, and the menu is loaded again
                    // only when the removal succeeded.
                    if (link.removeFilterItem(stack)) {
                        changedLinks.add(link);
                        reload();
                    }

                    return false;
                });
    }
}
