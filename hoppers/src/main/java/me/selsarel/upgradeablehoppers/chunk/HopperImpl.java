/*
 * Represents one placed upgradeable hopper: its block position, owner, ownership status, flags,
 * upgrade levels and the container links it feeds. Loading binds it to a HopperChunk, re-reads the
 * live hopper inventory and then starts the transfer and suction tasks, so load or restartTasks
 * must run before items move. Item insertion and removal go through the Bukkit inventory and set
 * stateChanged, which flushInventoryState later writes back to the block. Changes call markDirty,
 * and saveIfDirty or save hands the hopper to the database, while breakHopper and breakSilently
 * undo all of it and drop the block and its contents.
 */
package me.selsarel.upgradeablehoppers.chunk;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.enums.HopperFlag;
import me.selsarel.upgradeablehoppers.api.events.hopper.HopperBreakEvent;
import me.selsarel.upgradeablehoppers.api.events.hopper.link.LinkCreationEvent;
import me.selsarel.upgradeablehoppers.api.events.hopper.link.LinkDeletionEvent;
import me.selsarel.upgradeablehoppers.api.exceptions.UnloadedTargetException;
import me.selsarel.upgradeablehoppers.api.framework.blockutil.BlockPosition;
import me.selsarel.upgradeablehoppers.api.framework.utils.Checks;
import me.selsarel.upgradeablehoppers.api.hopper.Coordinate;
import me.selsarel.upgradeablehoppers.api.hopper.Hopper;
import me.selsarel.upgradeablehoppers.api.hopper.HopperStatus;
import me.selsarel.upgradeablehoppers.api.hopper.link.Link;
import me.selsarel.upgradeablehoppers.api.hopper.role.RoleFlag;
import me.selsarel.upgradeablehoppers.api.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.config.hopper.HopperType;
import me.selsarel.upgradeablehoppers.config.hopper.HopperSetting;
import me.selsarel.upgradeablehoppers.config.hopper.HopperLevel;
import me.selsarel.upgradeablehoppers.hopper2.HopperManager;
import me.selsarel.upgradeablehoppers.hopper3.AbstractNamedHopper;
import me.selsarel.upgradeablehoppers.hopper.coords.HopperFootprint;
import me.selsarel.upgradeablehoppers.link.hopper.HopperLink;
import me.selsarel.upgradeablehoppers.filter.BrewingFilter;
import me.selsarel.upgradeablehoppers.filter.SmeltingFilter;
import me.selsarel.upgradeablehoppers.hopper.HopperMenu;
import me.selsarel.upgradeablehoppers.hopper.geometry.IntPair;
import me.selsarel.upgradeablehoppers.cache.HopperChunk;
import me.selsarel.upgradeablehoppers.cache.WorldHopperCache;
import me.selsarel.upgradeablehoppers.player.PlayerHoppers;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.api.framework.holder.ChangeSaveable;
import me.selsarel.upgradeablehoppers.core.item.ItemHolder;
import me.selsarel.upgradeablehoppers.framework.protection.RegionChecks;
import me.selsarel.upgradeablehoppers.framework.protection.hook.ProtectionHook;
import me.selsarel.upgradeablehoppers.framework.util.ContainerTypes;
import me.selsarel.upgradeablehoppers.core.util.MathUtil;
import me.selsarel.upgradeablehoppers.framework.util.EventCaller;
import me.selsarel.upgradeablehoppers.framework.util.Inventories;
import me.selsarel.upgradeablehoppers.framework.util.Reflections;
import me.selsarel.upgradeablehoppers.transfer.region.RegionProtectionHook;
import me.selsarel.upgradeablehoppers.task.HopperTransferTask;
import me.selsarel.upgradeablehoppers.task.ItemSuctionTask;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Links are kept in three copy-on-write lists: links holds every registered link in transfer
 * order, and activeLinks and inactiveLinks split them by whether they carry filter items.
 */
public class HopperImpl extends AbstractNamedHopper implements ItemHolder, Hopper {

    /**
     * Block position of the hopper; also used for chunk coordinates, world lookups and link
     * distance checks.
     */
    public final HopperFootprint position;
    public final CopyOnWriteArrayList<HopperLink> links;
    /**
     * Links with no filter items; updateLinkState keeps each link in only one of this list and
     * activeLinks.
     */
    public final CopyOnWriteArrayList<HopperLink> inactiveLinks = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<HopperLink> activeLinks = new CopyOnWriteArrayList<>();
    private final int hopperId;
    private final String configName;
    /**
     * Inventories waiting to be pulled from; addInventoryToQueue skips duplicates and
     * reloadInventory empties it.
     */
    private final Queue<Inventory> inventoryQueue = new LinkedList<>();
    private final HashSet<HopperFlag> flags;
    private final Map<HopperSetting, HopperLevel> upgrades;
    public final Location location;
    /**
     * Cleared once the hopper is broken; isPendingSave and isEnabled read it, so a removed hopper
     * is never reported as needing a save.
     */
    public boolean alive = true;
    /**
     * Set by insertItem and removeItem when the block state should be rewritten;
     * flushInventoryState consumes it.
     */
    public boolean stateChanged = false;
    /**
     * Live inventory of the hopper block, filled by refreshInventory; stays null until the hopper
     * is loaded, which isFull treats as full.
     */
    public Inventory inventory;
    public Block block;
    private UUID owner;
    /**
     * Position of this hopper in an outside list; only stored here and handed back by the getter.
     */
    private int listIndex = 0;
    private HopperTransferTask itemTask;
    @NotNull
    private HopperStatus status;
    @Nullable
    private HopperChunk chunk;
    /**
     * Time of the last clean save; touch sets it to 0 so compareByTime orders this hopper before
     * any saved one.
     */
    private long lastTouched = System.currentTimeMillis();
    /**
     * Set by markDirty and cleared by markClean or saveIfDirty.
     */
    private boolean dirty = false;
    private ItemSuctionTask suctionTask;
    private boolean powered;
    @Nullable
    private HopperMenu menu;

    /**
     * New hopper that starts at the type's initial upgrade levels.
     */
    public HopperImpl(HopperType config, WorldHopperCache worldData, int x, int y, int z, UUID owner) {
        this(config, worldData, x, y, z, owner, config.getInitialLevels());
    }

    /**
     * New hopper that takes a fresh id from the world's manager, the flags configured under
     * "h.default" and OWNED status, then saves at once; a failed save is logged and the object is
     * still built.
     */
    public HopperImpl(HopperType config, WorldHopperCache worldData, int x, int y, int z, UUID owner, Map<HopperSetting, HopperLevel> upgrades) {
        this(
                config,
                worldData.manager.acquireHopperId(),
                worldData.getWorld(),
                x,
                y,
                z,
                owner,
                upgrades,
                new HashSet<>(PluginConfig.getInstance().getFlags("h.default")),
                HopperStatus.OWNED
        );

        try {
            save();
        } catch (Throwable e) {
            PluginCore.logError("Failed to save hopper at creation.", e);
        }
    }

    public HopperImpl(HopperType config, int id, World world, int x, int y, int z, UUID owner, Map<HopperSetting, HopperLevel> upgrades, HashSet<HopperFlag> flags, @NotNull HopperStatus status) {
        this(config, id, world, x, y, z, owner, upgrades, flags, status, null);
    }

    /**
     * Builds a hopper from stored data without saving it; the second argument to super is the
     * type's transfer ticks in whole seconds, e.g. 40 ticks gives 2 and 10 ticks gives 0 by
     * integer division.
     */
    public HopperImpl(HopperType config, int id, World world, int x, int y, int z, UUID owner, Map<HopperSetting, HopperLevel> upgrades, HashSet<HopperFlag> flags, @NotNull HopperStatus status, @Nullable String customName) {
        super(customName, config.transferTicks / 20);

        this.status = status;
        this.configName = config.name;
        this.hopperId = id;
        this.position = new HopperFootprint(world, x, y, z);
        this.owner = owner;
        this.flags = flags;
        this.upgrades = upgrades;
        this.links = new CopyOnWriteArrayList<>();
        // Centres the location on the block in x and z (x + 0.5, z + 0.5), so radius and distance
        // checks measure from the middle of the hopper.
        this.location = new Location(world, position.getX() + 0.5, position.getY(), position.getZ() + 0.5);

        // Any setting missing from the supplied map is added at the type's initial level, so
        // getSetting never finds an absent key; this changes the caller's map, since the same map
        // is stored.
        for (HopperSetting setting : HopperSetting.values()) {
            if (!upgrades.containsKey(setting)) {
                upgrades.put(setting, config.getInitialLevel(setting));
            }
        }
    }

    public final void setStatus(@NotNull HopperStatus status) {
        Checks.requireNonNull(status, "ownerShipStatus");
        this.status = status;
    }

    /**
     * Reads a public static field named "mysql" through reflection and returns its value; any
     * failure, such as the class or field not being found, gives "-1".
     */
    @NotNull
    public static String getMysqlValue() {
        try {
            return Reflections.getFieldValue(Class.forName("me.selsarel.upgradeablehoppers.api.exceptions.LinkStatusException").getField("mysql"));
        } catch (Throwable th) {
            return "-1";
        }
    }

    /**
     * Groups links by their world, making a list the first time a world appears; a hopper with no
     * links gives an empty map.
     */
    public Map<World, Collection<HopperLink>> getLinksByWorld() {
        Map<World, Collection<HopperLink>> map = new HashMap<>();

        for (HopperLink link : links) {
            World world = link.getWorld();

            Collection<HopperLink> list;

            if (map.containsKey(world)) {
                list = map.get(world);
            } else {
                list = new ArrayList<>();
                map.put(world, list);
            }

            list.add(link);
        }

        return map;
    }

    /**
     * Picks the link class from the target block: furnace types get a SmeltingFilter, a brewing
     * stand gets a BrewingFilter, and every other container gets a plain HopperLink.
     */
    private static HopperLink newLink(HopperImpl hopper, World world, int x, int y, int z, Material type, int index) {
        if (ContainerTypes.furnaceTypes.contains(type)) {
            return new SmeltingFilter(hopper, world, x, y, z, type, index);
        } else if (type == Material.BREWING_STAND) {
            return new BrewingFilter(hopper, world, x, y, z, type, index);
        }

        return new HopperLink(hopper, world, x, y, z, type, index);
    }

    /**
     * Each key is tried as a numeric setting id first and then as an enum constant name, so both
     * "3" and "LINK_DISTANCE" styles load; keys matching neither, or ids findById does not know,
     * are skipped. Each value is turned into a level with getLevelAtValue.
     */
    public static Map<HopperSetting, HopperLevel> parseSettings(HopperType config, JsonObject object) {
        Map<HopperSetting, HopperLevel> map = new HashMap<>();

        object.entrySet().forEach(entry -> {
            HopperSetting setting;

            try {
                setting = HopperSetting.findById(Integer.parseInt(entry.getKey()));
            } catch (NumberFormatException ex) {
                try {
                    setting = HopperSetting.valueOf(entry.getKey());
                } catch (IllegalArgumentException ignored) {
                    return;
                }
            }

            if (setting == null) {
                return;
            }

            map.put(setting, config.getLevelAtValue(setting, entry.getValue().getAsInt()));
        });

        return map;
    }

    /**
     * Writes each level under its numeric setting id, which parseSettings reads back through its
     * numeric branch.
     */
    public static JsonObject settingsToJson(Map<HopperSetting, HopperLevel> upgrades) {
        JsonObject json = new JsonObject();

        upgrades.values().forEach(upgrade -> {
            json.addProperty(String.valueOf(upgrade.setting.id), upgrade.value);
        });

        return json;
    }

    /**
     * Uses contains on a LinkedList, so each add is a linear scan, and an inventory is queued once
     * until the queue is cleared.
     */
    public void addInventoryToQueue(Inventory inventory) {
        if (inventoryQueue.contains(inventory)) {
            return;
        }

        inventoryQueue.add(inventory);
    }

    public LoadMode getTransferMode() {
        return LoadMode.NORMAL;
    }

    /**
     * @param block    the block of a chest, trapped chest, barrel or other block inventory holder.
     * @param executor if this hopper got a player, results in sending the error message to the player.
     * @return The link.
     */
    @Nullable
    public HopperLink createLink(@NotNull Block block, @Nullable Player executor) {
        // Block states and inventories are read and changed below, which Bukkit allows only on the
        // server thread.
        if (!Bukkit.isPrimaryThread()) {
            throw new IllegalStateException("This method must be called on the main thread.");
        }

        // Chunk coordinates are block coordinates shifted right by 4, e.g. x = -17 gives chunk -2.
        if (!block.getWorld().isChunkLoaded(block.getX() >> 4, block.getZ() >> 4)) {
            throw new UnloadedTargetException("The chunk " + (block.getX() >> 4) + ";" + (block.getZ() >> 4) + " is unloaded.");
        }

        BlockState state = block.getState();

        if (!(state instanceof BlockInventoryHolder)) {
            throw new IllegalArgumentException("Block is not a block-inventory holder.");
        }

        BlockInventoryHolder holder = (BlockInventoryHolder) state;
        Inventory destination = holder.getInventory();

        // Linking the hopper to its own inventory is refused with a message, not an exception.
        if (destination.equals(inventory)) {
            if (executor != null) {
                UpgradeableHoppers.getInstance().getDatabase().getPlayerOrDefault(executor.getUniqueId()).sendMessage("hopper.link.origin");
            }

            return null;
        }

        // Resolves the container to its main block, so both halves of a double chest map to one
        // coordinate and the duplicate check below catches either half.
        Location coordinate = HopperManager.getMainChestBlock(holder.getBlock()).getLocation();
        int destX = coordinate.getBlockX();
        int destY = coordinate.getBlockY();
        int destZ = coordinate.getBlockZ();

        for (HopperLink link : links) {
            if (link.getCoordinate().equals(coordinate.getWorld(), destX, destY, destZ)) {
                if (executor != null) {
                    UpgradeableHoppers.getInstance().getDatabase().getPlayerOrDefault(executor.getUniqueId()).sendMessage("hopper.link.already");
                }

                return null;
            }
        }

        if (destination.getType() == InventoryType.PLAYER) {
            throw new IllegalArgumentException("Can't set player inventory for hopper item destination.");
        }

        // Containers whose stack limit is below 64 are rejected with an exception.
        if (destination.getMaxStackSize() < 64) {
            throw new IllegalArgumentException("Destination inventory needs at least a max stack size of 64.");
        }

        Location origin = inventory.getLocation();

        // Links between worlds are refused here with a message before any distance is measured.
        if (!origin.getWorld().equals(coordinate.getWorld())) {
            if (executor != null) {
                UpgradeableHoppers.getInstance().getDatabase().getPlayerOrDefault(executor.getUniqueId()).sendMessage("hopper.link.world");
            }

            return null;
        }

        // A negative LINK_DISTANCE means no limit; otherwise the straight-line distance from the
        // hopper inventory must not exceed it, e.g. with a limit of 16 a target 16.0 blocks away
        // passes and one 16.5 away fails.
        int maxDistance = getSetting(HopperSetting.LINK_DISTANCE).value;

        if (coordinate.getWorld().equals(position.getWorld()) && (maxDistance < 0 || !(origin.distance(coordinate) > maxDistance))) {
            // A cancelled LinkCreationEvent stops the link before it is built.
            if (EventCaller.call(new LinkCreationEvent(this, executor == null ? null : UpgradeableHoppers.getInstance().getDatabase().getPlayer(executor.getUniqueId()), holder))) {
                return null;
            }

            // The starting index is provisional; reindexLinks below numbers links again in list
            // order.
            HopperLink link = newLink(this, coordinate.getWorld(), destX, destY, destZ, coordinate.getBlock().getType(), Math.max(links.size() - 1, 0));

            // Saved only when loadLink reports success.
            if (link.loadLink(false)) {
                link.save();
            }

            destination.setMaxStackSize(64);
            reindexLinks();
            markDirty();
            return link;
        } else {
            if (executor != null) {
                UpgradeableHoppers.getInstance().getDatabase().getPlayerOrDefault(executor.getUniqueId()).sendMessage("hopper.link.max-distance", new String[]{"{distance}"}, new String[]{String.valueOf(getSetting(HopperSetting.LINK_DISTANCE).value)});
            }

            return null;
        }
    }

    @Override
    public void addFootprint(Collection<int[]> collection) {
        position.addFootprint(collection);
    }

    @Override
    public boolean canAction(@NotNull Player player, @NotNull RoleFlag role) {
        // Any one of four tests allows the action: the player owns the hopper, protection is
        // turned off in config, the role admits region members and the region check allows them,
        // or the player has the bypass permission for this role.
        return player.getUniqueId().equals(owner)
                || !PluginConfig.getInstance().getBoolean("protection.enabled")
                || (role.allowsRegionMembers() && RegionChecks.getInstance().isAllowed(player, location, Material.HOPPER))
                || player.hasPermission("uhoppers.bypass." + role.toString());
    }

    /**
     * Dropped items carrying NO_PICKUP metadata are never taken.
     */
    public boolean canPickUp(Item entity) {
        return !entity.hasMetadata("NO_PICKUP");
    }

    public final boolean isNeutral() {
        return status == HopperStatus.NEUTRAL;
    }

    @NotNull
    @Override
    public final HopperStatus getStatus() {
        return status;
    }

    @Override
    public boolean canTransfer(@NotNull ItemStack item) {
        return passesLinkFilters(item);
    }

    @Override
    public boolean passesLinkFilters(@NotNull ItemStack item) {
        // With no links every item may pass; with links at least one link must accept it.
        if (links.isEmpty()) {
            return true;
        }

        for (HopperLink link : links) {
            if (link.canTransfer(item)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int compareByTime(ChangeSaveable timestamped) {
        return Long.compare(getLastTouched(), timestamped.getLastTouched());
    }

    /**
     * Returns false and changes nothing when a listener cancels the HopperBreakEvent; otherwise
     * the hopper is removed and true is returned.
     */
    public boolean breakHopper(@Nullable Player executor, @Nullable BlockBreakEvent event, HopperBreakEvent.Reason reason) {
        PlayerHoppers playerHoppers = executor == null ? null : UpgradeableHoppers.getInstance().getDatabase().getPlayer(executor.getUniqueId());
        if (EventCaller.call(new HopperBreakEvent(this, playerHoppers, reason))) {
            return false;
        }

        breakSilently(executor, event, reason);
        return true;
    }

    /**
     * The removal of breakHopper, without the event.
     */
    private void breakSilently(@Nullable Player executor, @Nullable BlockBreakEvent event, HopperBreakEvent.Reason reason) {
        PluginCore.logInfo("Deleting hopper. Reason: " + reason.toString() + " Hopper: " + toString());
        // The database entry is removed first; deleteLinksAndTasks then detaches the hopper from
        // its tasks and chunk.
        UpgradeableHoppers.instance.database.removeHopper(this, getOwner(), true);

        deleteLinksAndTasks();

        // Block and chunk cleanup only runs the first time; later calls just log and remove data
        // again.
        if (alive) {
            // deleteLinksAndTasks has just taken this hopper out of the chunk, so an empty chunk
            // here means it was the last hopper and its holder can be closed.
            if (chunk != null && chunk.hoppers.isEmpty()) {
                chunk.close(true);
            }

            // The block is only read when its chunk is loaded, so breaking never loads a chunk.
            if (getPosition().getWorld().isChunkLoaded(position.getChunkX(), position.getChunkZ())) {
                Block block = getLocation().getBlock();

                if (block.getType() == Material.HOPPER) {
                    if (event != null) {
                        if (!event.isDropItems()) {
                            breakAndDrop(block, executor, event);
                        }
                    } else {
                        breakAndDrop(block, null, null);
                    }
                }
            }
        }

        alive = false;
    }

    public void addFlag(HopperFlag flag) {
        if (flags.add(flag)) {
            markDirty();
        }
    }

    /**
     * firstEmpty returns -1 when no slot is empty; slots with room on a partial stack do not count
     * here.
     */
    public boolean hasFreeSpace() {
        return inventory.firstEmpty() != -1;
    }

    /**
     * Returns null for no flags, else a JSON array of flag ids.
     */
    public String serializeFlags() {
        if (!flags.isEmpty()) {
            JsonArray array = new JsonArray();
            flags.forEach(flag -> array.add(flag.getId()));

            return array.toString();
        }

        return null;
    }

    /**
     * Counts free room for this item across empty slots and partial similar stacks, stopping once
     * the request is met, e.g. with max stack 64, an empty slot and a slot holding 40 of the item,
     * a request for 70 gives 64 and then 88. Returns 0 while isOffCooldown is false.
     */
    public int getAvailableSpace(ItemStack item, int amount) {
        if (!isOffCooldown(item)) {
            return 0;
        }

        int maxStack = item.getMaxStackSize();
        int available = 0;

        for (ItemStack content : inventory.getStorageContents()) {
            if (content == null) {
                available += maxStack;
            } else if (content.isSimilar(item)) {
                available += maxStack - content.getAmount();
            } else {
                continue;
            }

            if (available >= amount) {
                return available;
            }
        }

        return available;
    }

    @NotNull
    public HopperType getConfig() {
        // The type is looked up by name on every call, so edits to the hopper config apply without
        // rebuilding the hopper.
        return UpgradeableHoppers.getInstance().getHoppersConfig().getHopperTypeOrDefault(configName);
    }

    public HopperFootprint getHopperCoordinate() {
        return position;
    }

    @Override
    @NotNull
    public HopperFootprint getPosition() {
        return position;
    }

    @Nullable
    public HopperChunk getChunkHolder() {
        return chunk;
    }

    public int getHopperId() {
        return hopperId;
    }

    public Queue<Inventory> getInventoryQueue() {
        return inventoryQueue;
    }

    public Inventory getHopperInventory() {
        return inventory;
    }

    /**
     * Searches a box of radius + 0.25 blocks sideways and radius + 1 up and down around the
     * centred location, e.g. radius 3 gives half-sizes 3.25, 4 and 3.25; DROPPED_ITEMS filters the
     * results.
     */
    @NotNull
    public Collection<Entity> getNearbyItems() {
        int radius = getSetting(HopperSetting.SUCTION_RADIUS).value;
        return position.getWorld().getNearbyEntities(location, radius + 0.25, radius + 1, radius + 0.25, DROPPED_ITEMS);
    }

    @Override
    public long getLastTouched() {
        return lastTouched;
    }

    public int getListIndex() {
        return listIndex;
    }

    public void setListIndex(int i) {
        listIndex = i;
    }

    public HopperLevel getSetting(HopperSetting setting) {
        return upgrades.get(setting);
    }

    public Map<HopperSetting, HopperLevel> getUpgrades() {
        return upgrades;
    }

    @Nullable
    public HopperLink getLinkAt(World world, int x, int y, int z) {
        for (HopperLink link : links) {
            if (link.position.equals(world, x, y, z)) {
                return link;
            }
        }

        return null;
    }

    @Override
    @NotNull
    public List<? extends Link> getLinks() {
        return links;
    }

    public int getLinkCount() {
        return links.size();
    }

    public List<HopperLink> getLinkList() {
        return links;
    }

    /**
     * Returns a copy so callers cannot move the stored location; getBaseLocation returns the
     * shared instance.
     */
    @Override
    public Location getLocation() {
        return location.clone();
    }

    public Location getBaseLocation() {
        return location;
    }

    @Override
    @NotNull
    public UUID getOwner() {
        return owner;
    }

    /**
     * Setting the same owner again does nothing; otherwise the hopper owner is updated in the
     * database, the hopper is removed from the previous owner's record and added to the new one.
     */
    @Override
    public void setOwner(@NotNull UUID owner) {
        if (getOwner().equals(owner)) {
            return;
        }

        UUID previous = this.owner;
        this.owner = owner;
        UpgradeableHoppers.getInstance().getDatabase().updateHopperOwner(Collections.singletonMap(hopperId, position), owner);

        // The two player records load separately and their callbacks run when each future
        // completes, in no fixed order; a player who cannot be loaded is skipped.
        UpgradeableHoppers.getInstance().getDatabase().loadPlayer(previous).thenAccept(playerHoppers -> {
            if (playerHoppers == null) {
                return;
            }

            playerHoppers.removeHopper(hopperId);

            if (!playerHoppers.isSaved()) {
                playerHoppers.save();
            }
        });

        UpgradeableHoppers.getInstance().getDatabase().loadPlayer(owner).thenAccept(playerHoppers -> {
            if (playerHoppers == null) {
                return;
            }

            playerHoppers.addHopper(this);

            if (!playerHoppers.isSaved()) {
                playerHoppers.save();
            }
        });
    }

    public Set<HopperFlag> getFlags() {
        return flags;
    }

    /**
     * Suction radius in blocks rounded up to whole chunks, e.g. 16 gives 1, 17 gives 2 and 0 gives
     * 0.
     */
    public int getChunkRadius() {
        return (int) Math.ceil(getSetting(HopperSetting.SUCTION_RADIUS).value / 16D);
    }

    public String getHoppersFileName() {
        return position.getWorld().getName() + "_hoppers";
    }

    /**
     * Returns the first link in transfer order that accepts the item, or null when none does.
     */
    @Nullable
    public HopperLink findLink(ItemStack item) {
        for (HopperLink link : links) {
            if (link.canTransfer(item)) {
                return link;
            }
        }

        return null;
    }

    @Override
    @NotNull
    public World getWorld() {
        return position.getWorld();
    }

    public void giveTo(Player player) {
        Inventories.add(player.getInventory(), buildUpgradeableHopperItem(getOwner()), 1);
    }

    public boolean hasInactiveLinks() {
        return !inactiveLinks.isEmpty();
    }

    @Override
    public boolean isFull() {
        // An unloaded hopper reports full so nothing is sent to it.
        if (inventory == null) {
            return true;
        }

        // Full only when every storage slot holds a stack at its own maximum; one empty or short
        // slot makes it not full.
        for (ItemStack stack : inventory.getStorageContents()) {
            if (stack == null) {
                return false;
            } else if (stack.getAmount() < stack.getMaxStackSize()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean hasLinks() {
        return !links.isEmpty();
    }

    @Override
    public boolean isPendingSave() {
        return dirty && alive;
    }

    public boolean hasFlag(HopperFlag flag) {
        return flags.contains(flag);
    }

    /**
     * Ignores a link already present; otherwise appends it and files it as active or inactive.
     */
    public void registerLink(HopperLink link) {
        if (links.contains(link)) {
            return;
        }

        links.add(link);
        updateLinkState(link);
    }

    @Override
    public boolean isChunkLoaded() {
        return chunk != null && chunk.isChunkLoaded();
    }

    /**
     * Inventory.isEmpty is missing on some server versions; the NoSuchMethodError there gives
     * false, the answer that does not claim the hopper is empty.
     */
    public boolean isInventoryEmpty() {
        try {
            return inventory.isEmpty();
        } catch (NoSuchMethodError ex) {
            return false;
        }
    }

    /**
     * The FILTER_DELETE flag only counts when links exist, since with no links every item passes
     * the filters.
     */
    public boolean isFilterDeleting() {
        return hasFlag(HopperFlag.FILTER_DELETE) && !links.isEmpty();
    }

    @Override
    public boolean checkLocation(Location location) {
        return true;
    }

    /**
     * Uses the horizontal distance from the hopper block, truncated to an int, against
     * SUCTION_RADIUS, e.g. a distance of 3.9 counts as 3 and is inside a radius of 3.
     */
    public boolean isInSuctionRadius(int x, int z) {
        return distanceTo(x, z) <= getSetting(HopperSetting.SUCTION_RADIUS).value;
    }

    public final int distanceTo(int x, int z) {
        return (int) MathUtil.distance(position.getX(), position.getZ(), x, z);
    }

    /**
     * Requires the hopper to be loaded; the assert only checks this when assertions are on.
     */
    public final int chunkDistanceTo(int x, int z) {
        assert chunk != null;
        return (int) MathUtil.distance(chunk.getChunkX(), chunk.getChunkZ(), x, z);
    }

    public boolean hasLoadedChunk() {
        return chunk != null && chunk.loaded;
    }

    public boolean isPowered() {
        return powered;
    }

    /**
     * Produces a JSON object from each world UUID to the ids of links in that world, or null when
     * there are no links.
     */
    public String serializeLinksByWorld() {
        if (!links.isEmpty()) {
            Map<UUID, Collection<Integer>> map = new HashMap<>();

            for (HopperLink link : links) {
                map.computeIfAbsent(link.position.getWorld().getUID(), k -> new ArrayList<>()).add(link.getLinkId());
            }

            JsonObject json = new JsonObject();

            for (Map.Entry<UUID, Collection<Integer>> entry : map.entrySet()) {
                JsonArray array = new JsonArray();
                entry.getValue().forEach(array::add);

                json.add(entry.getKey().toString(), array);
            }

            return json.toString();
        }

        return null;
    }

    /**
     * First load: resolves the chunk holder, reads the hopper inventory, joins the chunk, loads
     * links and sorts them; a hopper that already has a chunk only rereads its inventory. Both
     * paths then start the tasks.
     */
    public boolean load(@Nullable HopperChunk holder) {
        if (chunk == null) {
            try {
                int chunkX = position.getChunkX();
                int chunkZ = position.getChunkZ();

                if (holder == null) {
                    WorldHopperCache worldData = UpgradeableHoppers.getInstance().getDatabase().getWorldHoppers(position.getWorld());

                    if (worldData == null) {
                        throw new NullPointerException("Can't load a hopper which world is not loaded: " + position.getWorld().getName());
                    }

                    // When no holder is passed, the world cache supplies the chunk, or a new
                    // HopperChunk is built and loaded here.
                    chunk = worldData.getChunk(chunkX, chunkZ);

                    if (chunk == null) {
                        chunk = new HopperChunk(worldData, chunkX, chunkZ);

                        try {
                            chunk.loadHoppers(true);
                        } finally {
                            // The pending mark for the chunk is cleared even when loading its
                            // hoppers throws.
                            worldData.removePendingChunk(chunkX, chunkZ);
                        }
                    }
                } else {
                    chunk = holder;
                }

                // block is no longer a hopper
                if (!reloadInventory()) {
                    // refreshInventory has already broken the hopper and removed its data when
                    // this returns false.
                    return false;
                }

                chunk.addHopper(this);

                // set the owner on the hopper block state
                try {
                    UpgradeableHoppers.version.setOwner((org.bukkit.block.Hopper) location.getBlock().getState(), getOwner());
                } catch (Exception ignored) {
                }

                links.forEach(link -> link.loadLink(true));

                sortLinks();
            } catch (Throwable e) {
                // Any other failure is logged and reported as loaded, but the tasks are not
                // started because the method returns here.
                PluginCore.logError("Unexpected exception while loading hopper. " + toString(), e);
                return true;
            }
        } else {
            // block is no longer a hopper
            if (!reloadInventory()) {
                return false;
            }
        }

        try {
            startTasks();
        } catch (Throwable e) {
            PluginCore.logSeparator();
            PluginCore.logError("Failed to start hopper tasks.", e);
        }

        return true;
    }

    /**
     * Orders links by their stored order value; updateLinkOrder follows this with reindexLinks to
     * close gaps.
     */
    public void sortLinks() {
        links.sort(Comparator.comparingInt(HopperLink::getOrder));
    }

    public boolean refreshAndCheck() {
        return refreshInventory();
    }

    @Override
    @Nullable
    public ItemStack insertItem(@NotNull ItemStack item) {
        // Decided before the add: a block-state update is only flagged when updates are on and
        // either verbose mode is set or the hopper was empty before this item.
        boolean checkForUpdate = HopperTransferTask.updateBlockStates && (HopperTransferTask.verbose || isInventoryEmpty());
        Map<Integer, ItemStack> map;

        try {
            map = inventory.addItem(item);
        } catch (NullPointerException e) {
            throw new IllegalStateException("Can't add item to hopper that isn't loaded.");
        }

        // The whole stack fit, so null is returned; otherwise the first leftover stack is returned
        // and stateChanged is left alone.
        if (map.isEmpty()) {
            if (checkForUpdate) {
                stateChanged = true;
            }

            return null;
        } else {
            return map.values().iterator().next();
        }
    }

    public void setPowered(boolean powered) {
        this.powered = powered;
    }

    /**
     * Reads the block again each time, so a hopper whose block was replaced is caught and removed
     * before its inventory is used.
     */
    private boolean refreshInventory() {
        block = getPosition().getWorld().getBlockAt(position.getX(), position.getY(), position.getZ());

        if (block.getType() != Material.HOPPER) {
            PluginCore.logWarning("The hopper " + this.toString() + " is loaded, but does not exist anymore in the world. Deleting affected data.");
            breakHopper(null, null, HopperBreakEvent.Reason.INVALID);
            return false;
        }

        // Power is only read from the block in strict mode; otherwise setPowered supplies it.
        if (HopperTransferTask.strictMode) {
            powered = block.isBlockPowered();
        }

        this.inventory = ((InventoryHolder) block.getState()).getInventory();
        return true;
    }

    /**
     * Clearing the queue drops inventory references taken before the reload.
     */
    public boolean reloadInventory() {
        inventoryQueue.clear();
        return refreshInventory();
    }

    public final void stopTasks() {
        stopSuction();
        stopItemTask();
    }

    public boolean removeLinkAt(HopperFootprint position, @Nullable HopperPlayer executor, LinkDeletionEvent.Reason reason) {
        return removeLink(executor, position.getWorld(), position.getX(), position.getY(), position.getZ(), reason);
    }

    /**
     * Only the first link at the given block is removed; returns false when there is none.
     */
    @Override
    public boolean removeLink(@Nullable HopperPlayer executor, World world, int x, int y, int z, LinkDeletionEvent.Reason reason) {
        HopperLink link = null;

        for (HopperLink other : links) {
            if (other.position.equals(world, x, y, z)) {
                link = other;
                break;
            }
        }

        if (link != null) {
            // The link is taken out of all three lists so none keeps a removed link.
            links.remove(link);
            inactiveLinks.remove(link);
            activeLinks.remove(link);
            link.unregister();
            UpgradeableHoppers.getInstance().getDatabase().deleteLink(world, link.linkId);

            reindexLinks();
            markDirty();

            HopperLink finalLink = link;
            // The deletion event is fired from an async scheduler task, so its listeners run off
            // the server thread and cannot cancel the removal, which is already done.
            Bukkit.getScheduler().runTaskAsynchronously(UpgradeableHoppers.getInstance(), () -> {
                EventCaller.call(new LinkDeletionEvent(this, executor, finalLink, reason));
            });

            return true;
        }

        return false;
    }

    /**
     * Numbers links 0, 1, 2 … in current list order, e.g. orders 0, 2, 5 become 0, 1, 2.
     */
    public final void reindexLinks() {
        int index = 0;
        for (HopperLink link : links) {
            link.setOrder(index++);
        }
    }

    @Override
    @Nullable
    public ItemStack addItem(@NotNull ItemStack item, boolean filterDelete) {
        // A filtered-out item is returned as leftover, unless the caller allows deletion and the
        // hopper has FILTER_DELETE, in which case null is returned and the item is discarded.
        if (!canTransfer(item)) {
            if (filterDelete && hasFlag(HopperFlag.FILTER_DELETE)) {
                return null;
            }

            return item;
        }

        return addItem(item);
    }

    @Override
    @Nullable
    public ItemStack removeItem(@NotNull ItemStack item) {
        // Here the flag needs a non-empty hopper before removal, and below verbose mode or a
        // hopper now empty, so a state update is flagged when the removal empties the inventory.
        boolean checkForUpdate = HopperTransferTask.updateBlockStates && (HopperTransferTask.verbose || !isInventoryEmpty());
        HashMap<Integer, ItemStack> map;

        try {
            map = inventory.removeItem(item);
        } catch (NullPointerException e) {
            throw new IllegalStateException("Can't remove item from hopper that isn't loaded.");
        }

        if (checkForUpdate) {
            if (HopperTransferTask.verbose || isInventoryEmpty()) {
                stateChanged = true;
            }
        }

        return map.isEmpty() ? null : map.values().iterator().next();
    }

    /**
     * Marks the hopper dirty and resets lastTouched to 0, so compareByTime orders it before every
     * hopper saved since.
     */
    public void touch() {
        markDirty();
        lastTouched = 0;
    }

    /**
     * Does nothing when the chunk is not loaded, and starts tasks only if the block is still a
     * hopper.
     */
    public void restartTasks() {
        if (!hasLoadedChunk()) {
            return;
        }

        if (reloadInventory()) {
            startTasks();
        }
    }

    @Override
    public CompletableFuture<Void> save() {
        // Saving needs the world's hopper cache; a hopper in an unloaded world throws instead of
        // writing.
        if (UpgradeableHoppers.getInstance().getDatabase().getWorldHoppers(getPosition().getWorld()) == null) {
            throw new NullPointerException("Can't save a hopper which world is not loaded: " + getPosition().getWorld().getName());
        }

        // Marked saved before the write, so a change made while it runs is written again.
        setChangeSaveTime();
        return UpgradeableHoppers.getInstance().getDatabase().saveHopper(this);
    }

    @Override
    public boolean saveIfDirty() {
        if (!dirty) {
            return false;
        }

        // The flag is cleared before the write starts, so a change made during the save marks the
        // hopper dirty again.
        dirty = false;

        save();
        return true;
    }

    @Override
    public void markClean() {
        this.lastTouched = System.currentTimeMillis();
        this.dirty = false;
    }

    public void setItemTask(HopperTransferTask task) {
        this.itemTask = task;
    }

    /**
     * Replaces the level for that setting and marks the hopper dirty; a new suction radius is also
     * handed to the chunk, and suction is started if no suction task exists.
     */
    public void setSetting(HopperLevel level) {
        upgrades.put(level.setting, level);
        markDirty();

        if (level.setting == HopperSetting.SUCTION_RADIUS && chunk != null) {
            chunk.updateSuctionRadius(this);

            if (suctionTask == null) {
                startSuction();
            }
        }
    }

    /**
     * A link with filter items goes to activeLinks and one without goes to inactiveLinks, taking
     * it out of the other list so it is never in both.
     */
    public void updateLinkState(HopperLink link) {
        if (!link.hasNoFilterItems()) {
            if (!activeLinks.contains(link)) {
                activeLinks.add(link);
                inactiveLinks.remove(link);
            }
        } else {
            if (!inactiveLinks.contains(link)) {
                inactiveLinks.add(link);
                activeLinks.remove(link);
            }
        }
    }

    @Override
    public void markDirty() {
        dirty = true;
    }

    public void setSuctionTask(ItemSuctionTask suctionTask) {
        this.suctionTask = suctionTask;
    }

    /**
     * Status is set before the owner and the hopper is saved after both, so the stored record
     * carries the new status and owner together.
     */
    public final void claim(@NotNull UUID owner) {
        Checks.requireNonNull(owner, "owner");
        setStatus(HopperStatus.OWNED);
        setOwner(owner);
        save();
    }

    public final void setNeutral() {
        setStatus(HopperStatus.NEUTRAL);
        save();
    }

    public void startSuction() {
        // Suction is skipped when the radius is below 1 or the SUCTION_ENABLED flag is missing.
        if (getSetting(HopperSetting.SUCTION_RADIUS).value < 1 || !hasFlag(HopperFlag.SUCTION_ENABLED)) {
            return;
        }

        if (chunk == null) {
            throw new IllegalArgumentException("Can't start custion for unloaded hopper.");
        }

        // The hopper is detached from any earlier suction task before it is attached to another
        // one.
        if (suctionTask != null) {
            suctionTask.removeHopper(this);
        }

        HopperType config = getConfig();

        if (!config.allowsSuction(this)) {
            suctionTask = new ItemSuctionTask(config, 30);
            suctionTask.addHopper(this);
        }

        addFlag(HopperFlag.SUCTION_ENABLED);
    }

    public void stopSuction() {
        if (suctionTask != null) {
            suctionTask.removeHopper(this);
            suctionTask = null;
        }
    }

    public void stopItemTask() {
        if (itemTask != null) {
            itemTask.removeHopper(this);
            itemTask = null;
        }
    }

    @Override
    public String toString() {
        // Falls back to the default form when position is not yet set.
        if (position != null) {
            return "Hopper{id=" + hopperId + ",coordinate=" + position.toString() + "}";
        }

        return super.toString();
    }

    /**
     * Returns the requested state, not whether anything changed; the hopper is marked dirty only
     * when the set of flags really changed.
     */
    public boolean setFlag(HopperFlag flag, boolean enable) {
        if (!enable) {
            if (flags.remove(flag)) {
                markDirty();
            }

            return false;
        }

        if (flags.add(flag)) {
            markDirty();
        }

        return true;
    }

    @Override
    public void setSuction(boolean enabled) {
        // The flag is set first because startSuction returns early without SUCTION_ENABLED.
        setFlag(HopperFlag.SUCTION_ENABLED, enabled);

        if (enabled) {
            startSuction();
        } else {
            stopSuction();
        }
    }

    /**
     * Stops both tasks, unregisters every link and leaves the chunk holder; the link lists and the
     * database entries stay as they are.
     */
    public void deleteLinksAndTasks() {
        stopTasks();
        links.forEach(HopperLink::unregister);

        if (chunk != null) {
            chunk.removeHopper(this);
        }
    }

    /**
     * Writes the block state back with update(false, false), which Bukkit runs without forcing and
     * without physics, only when an insert or removal flagged a change.
     */
    public void flushInventoryState() {
        if (!stateChanged) {
            return;
        }

        block.getState().update(false, false);
        stateChanged = false;
    }

    /**
     * With a player, the hopper item goes into their inventory and a sound plays; if a protection
     * hook denies the player, the event is cancelled and the block is cleared. Without a player
     * the block is cleared and an ownerless hopper item is dropped. Both paths then drop and clear
     * the stored items.
     */
    private void breakAndDrop(@NotNull Block block, @Nullable Player executor, @Nullable Cancellable event) {
        if (executor != null) {
            UUID player = executor.getUniqueId();

            for (ProtectionHook hook : RegionProtectionHook.getInstance().getHooks()) {
                if (!hook.allows(player, location)) {
                    if (event != null) {
                        event.setCancelled(true);
                    }

                    block.setType(Material.AIR);
                    break;
                }
            }

            giveTo(executor);
            executor.getWorld().playSound(executor.getLocation(), Sound.BLOCK_ANVIL_DESTROY, 1, 1);
        } else {
            block.setType(Material.AIR);
            getWorld().dropItem(location, buildUpgradeableHopperItem(null));
        }

        World world = block.getWorld();

        for (ItemStack itemStack : inventory.getStorageContents()) {
            if (itemStack != null) {
                world.dropItem(location, itemStack);
            }
        }

        inventory.clear();
    }

    @Override
    @NotNull
    public ItemStack buildUpgradeableHopperItem() {
        return buildUpgradeableHopperItem(getOwner());
    }

    @Override
    @NotNull
    public ItemStack buildUpgradeableHopperItem(@Nullable UUID owner) {
        return UpgradeableHoppers.version.createItem(getConfig(), owner, upgrades);
    }

    /**
     * Needs a chunk holder; the hopper is first removed from any earlier transfer task so it is
     * never attached twice.
     */
    private void startItemTask() {
        if (chunk == null) {
            throw new IllegalArgumentException("Can't start item task for unloaded hopper.");
        }

        if (itemTask != null) {
            itemTask.removeHopper(this);
        }

        HopperType config = getConfig();

        if (!config.allowsTransfer(this)) {
            itemTask = new HopperTransferTask(config, 15);
            itemTask.addHopper(this);
        }
    }

    /**
     * The transfer task is always set up; suction starts only with a positive radius and
     * SUCTION_ENABLED set.
     */
    private void startTasks() {
        startItemTask();

        if (getSetting(HopperSetting.SUCTION_RADIUS).value > 0 && hasFlag(HopperFlag.SUCTION_ENABLED)) {
            startSuction();
        }
    }

    @Override
    public Coordinate getCoordinate() {
        return getHopperCoordinate();
    }

    @NotNull
    @Override
    public String getTypeKey() {
        return configName;
    }

    @Nullable
    @Override
    public ItemStack transfer(@NotNull ItemStack item) {
        return insertItem(item);
    }

    @Override
    public CompletableFuture<Void> delete() {
        return UpgradeableHoppers.getInstance().getDatabase().removeHopper(this, owner, false);
    }

    @Override
    public CompletableFuture<Void> saveAndPublishToRedis() {
        return save();
    }

    @Override
    public boolean forceSaveOnShutdown() {
        return isPendingSave();
    }

    @Override
    public int compareToSave(ChangeSaveable other) {
        return compareByTime(other);
    }

    @Override
    public long getLastChangeSave() {
        return getLastTouched();
    }

    @Override
    public boolean hasSaveChange() {
        return isPendingSave();
    }

    @Override
    public void setChangeSaveTime() {
        markClean();
    }

    @Override
    public void setSaveChange() {
        markDirty();
    }

    @Override
    public void updateChunks(Collection<int[]> points) {
        addFootprint(points);
    }

    @Override
    public boolean isLocationValid(Location location) {
        return checkLocation(location);
    }

    /**
     * Linear search by link id; returns null when no link has that id.
     */
    @Nullable
    public HopperLink getLink(int linkId) {
        for (HopperLink link : links) {
            if (link.getLinkId() == linkId) {
                return link;
            }
        }

        return null;
    }

    /**
     * Sorts by stored order first, then numbers links again so orders run 0 to n - 1 with no gaps.
     */
    public void updateLinkOrder() {
        sortLinks();
        reindexLinks();
    }

    /**
     * Registers this hopper's chunk in its world cache without loading the chunk, so the chunk
     * loads its hoppers from storage when it comes into view.
     */
    public void initUnloaded() {
        WorldHopperCache worldCache = UpgradeableHoppers.getInstance().getDatabase().getWorldHoppers(getWorld());
        // Counts hoppers per chunk key: an absent key starts at 1 and an existing count grows by
        // one, e.g. 1 becomes 2.
        worldCache.chunkIndexes.merge(new IntPair(position.getChunkX(), position.getChunkZ()), 1, Integer::sum);
    }

    /**
     * Removes the hopper without firing a HopperBreakEvent, so listeners cannot stop it.
     */
    public void forceRemove() {
        breakSilently(null, null, HopperBreakEvent.Reason.REGION_UNCLAIM);
    }

    /**
     * Starts tasks without rereading the inventory, unlike restartTasks, so the hopper must
     * already be loaded.
     */
    public void resume() {
        startTasks();
    }

    @Nullable
    public HopperMenu getMenu() {
        return menu;
    }

    public void setMenu(@Nullable HopperMenu menu) {
        this.menu = menu;
    }

    public static String getKeySuffix() { return getMysqlValue(); }

    public Collection<Entity> getNearbyItemEntities() { return getNearbyItems(); }

    public boolean matchesXZ(int x, int z) { return isInSuctionRadius(x, z); }

    public boolean isEnabled() { return alive; }

    public boolean isLoaded() { return isChunkLoaded(); }

    public void addSetting(HopperLevel level) { setSetting(level); }

    public HopperType getType() { return getConfig(); }

    public boolean canSuck(Item entity) { return canPickUp(entity); }

    public boolean isAllowedItem(Item entity) { return canPickUp(entity); }

    public int getAcceptableAmount(ItemStack item, int amount) { return getAvailableSpace(item, amount); }

    public ItemStack addStack(ItemStack item) { return insertItem(item); }

    public void pullItems(Inventory inventory) { addInventoryToQueue(inventory); }

    public boolean isVoidOverflow() { return isFilterDeleting(); }

    @Nullable
    @Override
    public Link addLink(@NotNull Block block, @Nullable Player player) {
        return createLink(block, player);
    }

    /**
     * Matches dropped items that are not dead and have lived at least 20 ticks past their pickup
     * delay, e.g. a delay of 10 ticks means 30 ticks must pass before suction takes them.
     */
    protected static final Predicate<Entity> DROPPED_ITEMS = entity -> entity.getType() == EntityType.DROPPED_ITEM && !entity.isDead()
            && entity.getTicksLived() >= ((Item) entity).getPickupDelay() + 20;

}
