/*
 * Lists the links of one hopper, one button per link, and handles their edits. Dropping a link's
 * button deletes it at once, right click renames it, and shift-left and shift-right swap its order
 * with a neighbour. Any other click opens a FilterMenu for that link. A separate button toggles
 * the hopper's insert-by-order flag. Renames, swaps and the flag toggle only queue the hopper or
 * link in changedObjects, and updateIfChanged saves them.
 */
package me.selsarel.upgradeablehoppers.menu.hopper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.hopper3.AbstractNamedHopper;
import me.selsarel.upgradeablehoppers.link.hopper.HopperLink;
import me.selsarel.upgradeablehoppers.api.enums.HopperFlag;
import me.selsarel.upgradeablehoppers.api.events.hopper.link.LinkDeletionEvent;
import me.selsarel.upgradeablehoppers.api.framework.holder.ChangeSaveable;
import me.selsarel.upgradeablehoppers.api.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.menu.gui.PagedMenu;
import me.selsarel.upgradeablehoppers.core.menu.element.button.factory.ButtonFactory;
import me.selsarel.upgradeablehoppers.core.menu.element.button.factory.ObjectButton;
import me.selsarel.upgradeablehoppers.player.PlayerHoppers;

import org.apache.commons.lang.StringUtils;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class LinkMenu extends PagedMenu {

    private final HopperImpl hopper;
    /**
     * Copy of getLinkList taken in refreshItems; setupItem and swapLinks index into it.
     */
    private List<HopperLink> links;

    public LinkMenu(me.selsarel.upgradeablehoppers.core.player.HopperPlayer player, me.selsarel.upgradeablehoppers.core.player.HopperPlayer session, HopperImpl hopper) {
        super("links", player, session);
        this.hopper = hopper;
        // build() runs after hopper is set, since refreshItems and the buttons read it.
        build();
    }

    @Override
    protected void refreshItems() {
        this.links = new ArrayList<>(hopper.getLinkList());
    }

    @Override
    protected int countItems() {
        return links.size();
    }

    @Override
    protected void buildContent() {
        ButtonFactory.addButton(
                this,
                "insert_by_order",
                null,
                new String[]{"{status}"},
                () -> new String[]{getMessages().getString(hopper.hasFlag(HopperFlag.INSERT_BY_ORDER) ? "enabled" : "disabled")},
                null,
                null,
                event -> {
                    // Only the flag toggles here, and the hopper is written out in updateIfChanged.
                    hopper.setFlag(HopperFlag.INSERT_BY_ORDER, !hopper.hasFlag(HopperFlag.INSERT_BY_ORDER));
                    changedObjects.add(hopper);
                    return true;
                });
    }

    @Override
    protected void setupItem(int slot, int index) {
        // The link is read once per slot, so this button's label and actions stay bound to it.
        HopperLink link = links.get(index);

        ObjectButton.add(
                this,
                "object",
                slot,
                new ItemStack(link.getType()),
                new String[]{"{name}", "{type}", "{world}", "{x}", "{y}", "{z}", "{id}"},
                () -> new String[]{
                        link.getName() == null ? getMessages().getString("none") : link.getName(),
                        StringUtils.replace(link.getType().toString(), "_", " "),
                        link.position.getWorld().getName(),
                        String.valueOf(link.position.getX()),
                        String.valueOf(link.position.getY()),
                        String.valueOf(link.position.getZ()),
                        String.valueOf(link.getLinkId())},
                null,
                null,
                event -> {
                    ClickType click = event.getClick();

                    if (click == ClickType.DROP) {
                        // Deletion is done at once, a queued save of the link is dropped, and the
                        // list is loaded again without it.
                        link.removeLink((HopperPlayer) player, LinkDeletionEvent.Reason.PLAYER);
                        changedObjects.remove(link);
                        reload();
                        return false;
                    }

                    if (click == ClickType.RIGHT) {
                        // promptRename reports back through the callback; the link is queued only
                        // when it passes true, so an unfinished rename queues nothing.
                        AbstractNamedHopper.promptRename(link, (PlayerHoppers) player, this, renamed -> {
                            if (renamed) {
                                changedObjects.add(link);
                            }
                        });
                    } else if (click == ClickType.SHIFT_LEFT) {
                        // Shift-left moves the link one place toward the start; at index 0 the
                        // target is -1 and swapLinks refuses.
                        return swapLinks(index, index - 1);
                    } else if (click == ClickType.SHIFT_RIGHT) {
                        return swapLinks(index, index + 1);
                    } else {
                        // FilterMenu keeps its own set of changed links and saves them in its own
                        // updateIfChanged; nothing is queued here.
                        new FilterMenu(player, session, links.get(index)).open();
                    }

                    return false;
                });
    }

    @Override
    public void updateIfChanged() {
        // Hoppers and links are both saved through ChangeSaveable, and the set means each is saved
        // once however many edits marked it.
        changedObjects.forEach(ChangeSaveable::save);
        changedObjects.clear();
    }

    // collection for changed objects that need saving
    private final Set<ChangeSaveable> changedObjects = new HashSet<>();

    /**
     * Swaps the order values of two list positions; from is always a valid index from setupItem,
     * so only to is checked.
     */
    private boolean swapLinks(final int from, final int to) {
        // An out-of-range target returns false and changes nothing, e.g. shift-right on the last
        // of 4 links gives to = 4.
        if (to < 0 || to >= links.size()) {
            return false;
        }

        HopperLink other = links.get(to);
        HopperLink current = links.get(from);
        // The stored order numbers are exchanged, not the list entries: with orders 3 and 5 the
        // current link gets 5 and the other 3.
        int order = current.getOrder();
        current.setOrder(other.getOrder());
        other.setOrder(order);
        // updateLinkOrder is called only once both values are set, so it sees the finished swap.
        this.hopper.updateLinkOrder();

        // Both links are marked and queued, and updateIfChanged writes them.
        other.setSaveChange();
        current.setSaveChange();
        changedObjects.add(other);
        changedObjects.add(current);
        return true;
    }
}
