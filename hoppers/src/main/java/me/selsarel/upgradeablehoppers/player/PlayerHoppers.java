/*
 * Keeps one player's hopper session: a map from hopper id to block position, the hopper and action
 * now selected, and a copied link. The map is also served through the CoordinatesHolder and
 * HopperPlayer views as already resolved, so retrieveCoordinates completes at once.
 * setCurrentHopper changes the selection and then either shows a queued message or updates
 * HopperManager, and unload saves if needed before clearing the selection. The permission-based
 * limit is read afresh on each call.
 */
package me.selsarel.upgradeablehoppers.player;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.task.HopperManager;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.enums.Action;
import me.selsarel.upgradeablehoppers.api.framework.blockutil.impl.BlockPosition;
import me.selsarel.upgradeablehoppers.api.framework.holder.CoordinatesHolder;
import me.selsarel.upgradeablehoppers.api.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.cache.HopperPosition;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.link.hopper.HopperLink;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class PlayerHoppers extends me.selsarel.upgradeablehoppers.core.player.HopperPlayer implements CoordinatesHolder, HopperPlayer {
    private HopperImpl currentHopper;
    private Action pendingAction;
    /**
     * The map passed in is kept as given, not copied, and the getters return it directly, so
     * callers share it and can change it.
     */
    private Map<Integer, BlockPosition> hoppers;
    /**
     * Set only once, from the map's state at construction.
     */
    private boolean empty;
    @Nullable
    private HopperLink copiedLink;

    public PlayerHoppers(Player p) {
        this(p.getUniqueId(), new HashMap<>());
    }

    public PlayerHoppers(UUID uuid, Map<Integer, BlockPosition> hoppers) {
        super(uuid);
        this.pendingAction = Action.NONE;
        this.hoppers = hoppers;
        this.empty = hoppers.isEmpty();
    }

    public PlayerHoppers(UUID uuid) {
        this(uuid, new HashMap<>());
    }

    public void addHopper(HopperImpl hopper) {
        // Keyed by id, so adding the same id again replaces its stored position.
        this.hoppers.put(hopper.getHopperId(), new HopperPosition(hopper));
    }

    @Nullable
    public HopperLink getCopiedLink() {
        return this.copiedLink;
    }

    @Override
    public boolean isRetrievedCoords() {
        return true;
    }

    @Override
    public CompletableFuture<Map<Integer, ? extends BlockPosition>> retrieveCoordinates() {
        return CompletableFuture.completedFuture(this.hoppers);
    }

    @Override
    public Map<Integer, ? extends BlockPosition> getCoordinates() {
        return this.hoppers;
    }

    public void setCopiedLink(@Nullable HopperLink copiedLink) {
        this.copiedLink = copiedLink;
    }

    public Collection<Integer> getHopperIds() {
        return this.hoppers.keySet();
    }

    public int getHopperLimit() {
        // Asked of the permission handler on each call under the node uhoppers.hoppers; nothing is
        // cached here.
        return PluginCore.getInstance().getPermissionHandler().getPermissionNumber(this.getPlayer(), "uhoppers.hoppers");
    }

    @Override
    public Map<Integer, ? extends BlockPosition> getHoppers() {
        return this.hoppers;
    }

    @Override
    public Action getPendingAction() {
        return this.pendingAction;
    }

    @Override
    public UUID getUUID() {
        return this.uuid;
    }

    public HopperImpl getCurrentHopper() {
        return this.currentHopper;
    }

    public boolean isFull() {
        // Full once the count reaches the limit: 5 hoppers with a limit of 5 is full, 4 is not.
        return this.hoppers.size() >= this.getHopperLimit();
    }

    public void removeHopper(int hopperId) {
        this.hoppers.remove(hopperId);
    }

    public void save() {
        UpgradeableHoppers.instance.database.savePlayer(this);
    }

    public void setCurrentHopper(HopperImpl currentHopper, Action action) {
        // A null action is treated as NONE.
        if (action == null) {
            action = Action.NONE;
        }

        this.currentHopper = currentHopper;
        this.pendingAction = action;
        // Choosing NONE shows the first queued message, if any; a permanent action instead calls
        // HopperManager.updateActive with false.
        if (action == Action.NONE) {
            if (!this.messageQueue.isEmpty()) {
                this.sendMessage(this.messageQueue.get(0), true);
            }
        } else if (action.isPermanent()) {
            HopperManager.updateActive(this, false);
        }

    }

    public int getHopperCount() {
        return this.hoppers.size();
    }

    /**
     * Saves a changed session, then drops the pending action and the copied link.
     */
    public void unload() {
        // isSaved comes from the base class; the reset below runs whether or not a save happened.
        if (!this.isSaved()) {
            this.save();
        }

        this.currentHopper = null;
        this.pendingAction = Action.NONE;
        this.copiedLink = null;
    }

    /**
     * These four delegate to setCurrentHopper, removeHopper, getHopperLimit and getHopperCount.
     */
    public void setAction(HopperImpl hopper, Action action) { this.setCurrentHopper(hopper, action); }

    public void releaseHopper(int hopperId) { this.removeHopper(hopperId); }

    public int getMaxAmount() { return this.getHopperLimit(); }

    public int getAmount() { return this.getHopperCount(); }
}
