/*
 * Handles three player events for upgradeable hoppers. A placed hopper item is checked against
 * world data, permission and the hopper limit, and then becomes a HopperImpl, or a SuctionHopper
 * for the type named "chunk". It is offered to a HopperPlaceEvent and loaded before it is added to
 * the owner's session. Breaking a hopper checks trust and region hooks first, and breaking another
 * block removes its link. Clicking a container while a link action is pending links or unlinks it;
 * otherwise a right click on a hopper opens its menu.
 */
package me.selsarel.upgradeablehoppers.listeners;

import java.util.Map;
import java.util.UUID;

import me.selsarel.upgradeablehoppers.api.enums.Action;
import me.selsarel.upgradeablehoppers.api.events.hopper.HopperBreakEvent;
import me.selsarel.upgradeablehoppers.api.events.hopper.HopperPlaceEvent;
import me.selsarel.upgradeablehoppers.api.events.hopper.link.LinkDeletionEvent;
import me.selsarel.upgradeablehoppers.api.hopper.role.RoleFlag;
import me.selsarel.upgradeablehoppers.cache.SuctionHopper;
import me.selsarel.upgradeablehoppers.cache.WorldHopperCache;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.config.hopper.HopperLevel;
import me.selsarel.upgradeablehoppers.config.hopper.HopperSetting;
import me.selsarel.upgradeablehoppers.config.hopper.HopperType;
import me.selsarel.upgradeablehoppers.core.player.PlayerConstants;
import me.selsarel.upgradeablehoppers.framework.util.EventCaller;
import me.selsarel.upgradeablehoppers.hopper.HopperMenu;
import me.selsarel.upgradeablehoppers.hopper.geometry.IntPair;
import me.selsarel.upgradeablehoppers.hopper.type.HopperItem;
import me.selsarel.upgradeablehoppers.link.hopper.HopperLink;
import me.selsarel.upgradeablehoppers.listener.BaseListener;
import me.selsarel.upgradeablehoppers.player.PlayerHoppers;
import me.selsarel.upgradeablehoppers.transfer.region.RegionProtectionHook;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Placing, breaking and clicking upgradeable hoppers, and the link and unlink clicks the hopper
 * menu asks for.
 */
public class HopperListener extends BaseListener implements Listener {

    /**
     * The actions on a hopper that need trust. The name is the end of the bypass permission.
     */
    private enum HopperAction implements RoleFlag {
        BREAK, LINK, OPEN;

        @Override
        public boolean allowsRegionMembers() {
            // None of these actions is granted just for being a region member.
            return false;
        }
    }

    /**
     * A plug-in hopper item becomes a hopper with the item's type, levels and owner. An item
     * without owner belongs to the player who places it.
     */
    @SuppressWarnings("unchecked")
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        ItemMeta meta = event.getItemInHand().getItemMeta();
        // Items whose meta lacks the hopper tag are left to normal placement.
        if (meta == null || !HopperItem.hasHopperTag(meta)) {
            return;
        }

        Player player = event.getPlayer();
        Block block = event.getBlockPlaced();
        // The check below turns block coordinates into chunk coordinates with a right shift by 4,
        // so x=-1 gives chunk -1 and x=37 gives chunk 2; a position that already holds a hopper is
        // refused as well.
        WorldHopperCache worldData = dataManager.getWorldHoppers(block.getWorld());

        // Only in hopper worlds, and only once the chunk's hopper data has loaded.
        if (worldData == null || worldData.isPending(new IntPair(block.getX() >> 4, block.getZ() >> 4)) || worldData.hasHopper(block.getLocation())) {
            event.setCancelled(true);
            return;
        }

        // The item data is a three-element array read by position: the owner UUID, the level map
        // and the hopper type. The casts fail if that layout changes.
        Object[] data = HopperItem.readItemData(meta);
        UUID owner = (UUID) data[0];
        Map<HopperSetting, HopperLevel> levels = (Map<HopperSetting, HopperLevel>) data[1];
        HopperType type = (HopperType) data[2];
        // The placer's session may be null; then the messages are not sent and the limit check is
        // skipped entirely.
        PlayerHoppers session = dataManager.getPlayer(player.getUniqueId());

        // Permission is checked first, so a player who lacks it gets the permission message even
        // when also at the hopper limit.
        if (!type.hasPermission(player)) {
            event.setCancelled(true);
            if (session != null) {
                session.sendMessage("general.no-permission", new String[]{"{permission}"}, new String[]{type.getPermission()});
            }
            return;
        }

        if (session != null && session.isFull()) {
            event.setCancelled(true);
            session.sendMessage("get.max", new String[]{"{amount}", "{max}"}, new String[]{String.valueOf(session.getHopperCount()), String.valueOf(session.getHopperLimit())});
            return;
        }

        if (owner.equals(PlayerConstants.DEFAULT_UUID)) {
            owner = player.getUniqueId();
        }

        // The type name is compared ignoring case, so "Chunk" or "CHUNK" also makes a
        // SuctionHopper.
        HopperImpl hopper = type.name.equalsIgnoreCase("chunk")
                ? new SuctionHopper(type, worldData, block.getX(), block.getY(), block.getZ(), owner, levels)
                : new HopperImpl(type, worldData, block.getX(), block.getY(), block.getZ(), owner, levels);

        // The constructor already stored the hopper, so a refused placement removes it again.
        if (EventCaller.call(new HopperPlaceEvent(hopper, session)) || !hopper.load(null)) {
            // Because of short-circuit evaluation, a cancelled event means load is never called;
            // in both cases the hopper is removed again.
            event.setCancelled(true);
            dataManager.removeHopper(hopper, owner, false);
            return;
        }

        // The owner, who may not be the placer, is loaded asynchronously. The hopper is added to
        // that session, and the session is saved only if it is not already marked saved.
        dataManager.getPlayerAsync(owner).thenAccept(ownerSession -> {
            if (ownerSession != null) {
                ownerSession.addHopper(hopper);
                if (!ownerSession.isSaved()) {
                    ownerSession.save();
                }
            }
        });
    }

    /**
     * Breaking a hopper removes it with its links; the hopper gives its own item, so the plain
     * hopper drop is turned off. Breaking a linked container removes the link.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();

        if (block.getType() == Material.HOPPER) {
            // Hopper blocks that the data manager does not know break normally.
            HopperImpl hopper = dataManager.findHopper(block);
            if (hopper == null) {
                return;
            }

            // A region plug-in that refuses the player keeps the hopper, as HopperImpl's removal
            // deletes it before it asks the region hooks.
            if (!hopper.canAction(player, HopperAction.BREAK) || !RegionProtectionHook.getInstance().canRemove(player.getUniqueId(), hopper.getLocation(), true, true)) {
                event.setCancelled(true);
                return;
            }

            // Drops are turned off before breakHopper runs; if breakHopper returns false, the
            // break is cancelled and the block stays.
            event.setDropItems(false);
            if (!hopper.breakHopper(player, event, HopperBreakEvent.Reason.PLAYER)) {
                event.setCancelled(true);
            }
            return;
        }

        // Any other block is looked up as a link target. That break is never cancelled here, and
        // the link is removed with the breaker's session, which may be null.
        HopperLink link = dataManager.getHopper(block);
        if (link != null) {
            link.removeLink(dataManager.getPlayer(player.getUniqueId()), LinkDeletionEvent.Reason.PLAYER);
        }
    }

    /**
     * While a link or unlink action is pending, the clicked container is linked to or unlinked
     * from the hopper; a one-time action then ends. Otherwise a right click opens the menu of a
     * clicked hopper.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        // Only the main-hand event is handled, so one click is not processed once for each hand.
        if (block == null || event.getHand() != EquipmentSlot.HAND) {
            return;
        }

        Player player = event.getPlayer();
        PlayerHoppers session = dataManager.getPlayer(player.getUniqueId());
        if (session == null) {
            return;
        }

        Action action = session.getPendingAction();
        HopperImpl current = session.getCurrentHopper();

        // Physical actions, such as stepping on a pressure plate, never trigger linking.
        if (action != Action.NONE && current != null && event.getAction() != org.bukkit.event.block.Action.PHYSICAL) {
            BlockState state = block.getState();
            // Blocks without an inventory leave the pending action waiting and the event
            // untouched.
            if (!(state instanceof BlockInventoryHolder)) {
                return;
            }

            // The click is cancelled before the trust check, so the container does not open even
            // for a player who lacks LINK trust.
            event.setCancelled(true);
            if (!current.canAction(player, HopperAction.LINK)) {
                return;
            }

            boolean done;
            if (action.isLink()) {
                // Linking needs a block type the hopper type allows, a link count below the
                // LINKS_AMOUNT setting and a non-null new link; with a setting of 3 and 3 existing
                // links, no link is made.
                done = current.getType().allowsLinkType(block.getType())
                        && current.getLinkCount() < current.getSetting(HopperSetting.LINKS_AMOUNT).value
                        && current.createLink(block, player) != null;
            } else {
                done = current.removeLink(session, block.getWorld(), block.getX(), block.getY(), block.getZ(), LinkDeletionEvent.Reason.PLAYER);
            }

            // A failed attempt keeps the action pending, and a permanent action stays pending
            // after a success too.
            if (done && !action.isPermanent()) {
                session.setCurrentHopper(null, Action.NONE);
            }
            return;
        }

        if (event.getAction() != org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK || block.getType() != Material.HOPPER || player.isSneaking()) {
            return;
        }

        HopperImpl hopper = dataManager.findHopper(block);
        if (hopper == null || !hopper.canAction(player, HopperAction.OPEN)) {
            return;
        }

        // Cancelling keeps the vanilla hopper inventory from opening along with the plugin menu.
        event.setCancelled(true);
        new HopperMenu(session, session, hopper).open();
    }
}
