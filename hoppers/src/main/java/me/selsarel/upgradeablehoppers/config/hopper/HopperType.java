/*
 * Describes one hopper type: display name, tick intervals, cost, load mode, optional link-material
 * and permission limits, and a public map from each HopperSetting to its ordered level list, which
 * HopperTypeConfig fills after construction. It also keeps two synchronized collections of
 * transfer and suction tasks. A hopper is offered to those tasks in order and joins the first that
 * accepts it. Removing a task first stops that work on every hopper the task holds. Level lookups
 * use a level's index as its position in the list for its setting.
 */
package me.selsarel.upgradeablehoppers.config.hopper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.selsarel.upgradeablehoppers.core.util.TextKit;
import me.selsarel.upgradeablehoppers.task.HopperTransferTask;
import me.selsarel.upgradeablehoppers.task.ItemSuctionTask;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.chunk.LoadMode;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HopperType {

    @NotNull
    public final LoadMode type;
    public final String name;

    public final String displayName;
    /**
     * getLevel, getLevelAtValue, getHighestLevel and getInitialLevel throw when a setting has no
     * list here, while getNextLevel and getPreviousLevel return null instead.
     */
    public final Map<HopperSetting, List<HopperLevel>> levels = new HashMap<>();
    public final double cost;
    public final int suctionTicks;
    public final int transferTicks;
    public final boolean directSuction;

    /**
     * Both task collections are synchronized wrappers; allowsTransfer and allowsSuction hold the
     * collection's own lock while iterating, as Collections.synchronizedCollection requires for
     * iteration.
     */
    private final Collection<HopperTransferTask> transferRules = Collections.synchronizedCollection(new ArrayList<>());
    private final Collection<ItemSuctionTask> suctionRules = Collections.synchronizedCollection(new ArrayList<>());
    @Nullable
    private final Set<Material> linkTypes;
    @Nullable
    private final String permission;

    public HopperType(String name, String displayName, int transferTicks, int suctionTicks, double cost, @Nullable Set<Material> linkTypes, @Nullable String permission, boolean directSuction, @NotNull LoadMode type) {
        this.name = name;
        this.type = type;
        this.displayName = TextKit.colorize(displayName);
        this.cost = cost;
        this.linkTypes = linkTypes;
        // An empty permission string is stored as null, which hasPermission treats as no
        // restriction.
        this.permission = permission != null && !permission.isEmpty() ? permission : null;
        this.directSuction = directSuction;
        // Intervals below 1 are raised to 1, so a configured 0 or negative tick count still gives
        // a positive interval.
        this.suctionTicks = Math.max(suctionTicks, 1);
        this.transferTicks = Math.max(transferTicks, 1);
    }

    /**
     * The Task-named methods only delegate to the matching Rule methods and behave the same.
     */
    public void addTransferTask(HopperTransferTask task) {
        addTransferRule(task);
    }

    public void removeTransferTask(HopperTransferTask task) {
        removeTransferRule(task);
    }

    public void addSuctionTask(ItemSuctionTask task) {
        addSuctionRule(task);
    }

    public void removeSuctionTask(ItemSuctionTask task) {
        removeSuctionRule(task);
    }

    public void addTransferRule(HopperTransferTask task) {
        // A task already present is neither added again nor restarted, so repeated adds start it
        // only once.
        if (this.transferRules.contains(task)) {
            return;
        }

        this.transferRules.add(task);
        task.start();
    }

    public void addSuctionRule(ItemSuctionTask task) {
        if (this.suctionRules.contains(task)) {
            return;
        }

        this.suctionRules.add(task);
        task.start();
    }

    public boolean allowsTransfer(HopperImpl hopper) {
        // Offers the hopper to each task in insertion order until one's addHopper returns true;
        // returns false when there are no tasks or every task refuses.
        synchronized (this.transferRules) {
            Iterator<HopperTransferTask> iterator = this.transferRules.iterator();

            HopperTransferTask rule;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                rule = iterator.next();
            } while (!rule.addHopper(hopper));

            return true;
        }
    }

    public boolean allowsSuction(HopperImpl hopper) {
        synchronized (this.suctionRules) {
            Iterator<ItemSuctionTask> iterator = this.suctionRules.iterator();

            ItemSuctionTask rule;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                rule = iterator.next();
            } while (!rule.addHopper(hopper));

            return true;
        }
    }

    @NotNull
    public HopperLevel getLevel(HopperSetting setting, int index) {
        List<HopperLevel> list = this.levels.get(setting);
        if (list == null) {
            throw new IllegalStateException("No levels for " + setting.toString());
        } else {
            // An index past the end clamps to the last level. Example: with three levels, index 5
            // gives the level at index 2.
            return list.size() > index ? list.get(index) : list.get(list.size() - 1);
        }
    }

    @NotNull
    public HopperLevel getLevelAtValue(HopperSetting setting, int val) {
        List<HopperLevel> list = this.levels.get(setting);
        if (list == null) {
            throw new IllegalStateException("No levels for " + setting.toString());
        } else {
            HopperLevel last = null;
            Iterator<HopperLevel> iterator = list.iterator();

            // Keeps the last level whose value is at most val and stops at the first larger one.
            // Example: with values 1, 3, 5, val 4 gives the level with value 3, and val 0 falls
            // back to the first level.
            while(iterator.hasNext()) {
                HopperLevel level = iterator.next();
                if (level.value > val) {
                    break;
                }

                last = level;
            }

            return last == null ? list.get(0) : last;
        }
    }

    @NotNull
    public HopperLevel getHighestLevel(HopperSetting levelType) {
        List<HopperLevel> list = this.levels.get(levelType);
        if (list != null && !list.isEmpty()) {
            return list.get(list.size() - 1);
        } else {
            throw new IllegalStateException("Can't get highest level, because list does not exist: " + levelType.toString());
        }
    }

    @NotNull
    public HopperLevel getInitialLevel(HopperSetting levelType) {
        List<HopperLevel> list = this.levels.get(levelType);
        if (list == null) {
            throw new IllegalStateException("Can't get initial level, because list does not exist.");
        } else {
            return list.get(0);
        }
    }

    public Map<HopperSetting, HopperLevel> getInitialLevels() {
        HashMap<HopperSetting, HopperLevel> map = new HashMap<>();
        // Takes element 0 of every setting's list into a new map, so changing the result does not
        // touch levels.
        this.levels.entrySet().forEach(entry -> map.put(entry.getKey(), entry.getValue().get(0)));
        return map;
    }

    @Nullable
    public HopperLevel getNextLevel(HopperLevel level) {
        List<HopperLevel> list = this.levels.get(level.setting);
        if (list == null) {
            return null;
        } else {
            // level.index is used as the list position, so the next level is the following
            // element, or null at the end of the list.
            return list.size() <= level.index + 1 ? null : list.get(level.index + 1);
        }
    }

    @Nullable
    public String getPermission() {
        return this.permission;
    }

    @Nullable
    public HopperLevel getPreviousLevel(HopperLevel level) {
        List<HopperLevel> list = this.levels.get(level.setting);
        // A level at index 0 has no previous level and gives null.
        return list == null || level.index < 1 ? null : list.get(level.index - 1);
    }

    public boolean hasPermission(@Nullable Player player) {
        // A null player, or a type with no permission, always passes.
        return player == null || this.permission == null || player.hasPermission(this.permission);
    }

    public boolean allowsLinkType(Material type) {
        // A null set allows every material, while an empty set allows none.
        return this.linkTypes == null || this.linkTypes.contains(type);
    }

    public void removeTransferRule(HopperTransferTask task) {
        // The hoppers held by the task have their item task stopped first; only then does the task
        // leave the collection and stop.
        task.getHoppers().forEach(HopperImpl::stopItemTask);
        this.transferRules.remove(task);
        task.stop();
    }

    public void removeSuctionRule(ItemSuctionTask task) {
        // Same order as removeTransferRule, but it stops suction on each hopper held by the task.
        task.getHoppers().forEach(HopperImpl::stopSuction);
        this.suctionRules.remove(task);
        task.stop();
    }
}
