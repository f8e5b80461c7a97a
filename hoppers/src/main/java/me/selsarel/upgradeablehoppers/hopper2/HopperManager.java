/*
 * Keeps in-memory caches of hoppers for each world and of player records by UUID, and declares the
 * storage operations that concrete subclasses implement. Lookups go to the world cache, keyed by
 * world name, and misses fall back to abstract asynchronous loads such as loadHopper, loadPlayer
 * and loadChunk. Numeric hopper and task ids come from counters, and released ids are handed out
 * again before a counter grows. At startup, loadData fills the world caches through loadWorld and
 * then adds stored players. resumeOrLoadChunk brings a chunk back: it ticks its link set, resumes
 * a cached chunk, or loads the chunk from storage and finishes the work on the main server thread.
 */
package me.selsarel.upgradeablehoppers.hopper2;

import com.google.gson.JsonObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import me.selsarel.upgradeablehoppers.common.util.Pair;
import me.selsarel.upgradeablehoppers.common.player.data.PlayerDataType;
import me.selsarel.upgradeablehoppers.common.storage.backend.impl.StorageBackend;
import me.selsarel.upgradeablehoppers.player.PlayerHoppers;
import me.selsarel.upgradeablehoppers.hopper.storage.PersistentHopper;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.cache.HopperChunk;
import me.selsarel.upgradeablehoppers.cache.WorldHopperCache;
import me.selsarel.upgradeablehoppers.cache.HopperPosition;
import me.selsarel.upgradeablehoppers.cache.ChunkHopperSet;
import me.selsarel.upgradeablehoppers.hopper.geometry.IntPair;
import me.selsarel.upgradeablehoppers.link.hopper.HopperLink;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.framework.blockutil.BlockPosition;
import me.selsarel.upgradeablehoppers.api.hopper.HopperStatus;
import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.language.MessageManager;
import me.selsarel.upgradeablehoppers.core.message.MessageRegistry;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.core.player.PlayerEntry;
import me.selsarel.upgradeablehoppers.core.storage.DataManager;
import me.selsarel.upgradeablehoppers.core.storage.handler.DataHandler;
import me.selsarel.upgradeablehoppers.framework.database.sql.dialect.Dialect;
import me.selsarel.upgradeablehoppers.util.ChestUtil;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Chest;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HopperManager extends DataManager {

    /**
     * UUID given to the fallback player record that is built in the constructor.
     */
    public static final UUID STEVE_ID = UUID.fromString("8667ba71-b85a-4004-af54-457a9734eed7");
    public static final UUID SERVER_ID = new UUID(0L, 0L);
    public final String resourceId = "69201";
    /**
     * A fixed pool of five threads, visible to subclasses.
     */
    protected final Executor executor = Executors.newFixedThreadPool(5);
    /**
     * Cached player records keyed by UUID. getPlayer returns null for a missing UUID, while
     * getPlayerOrDefault and getPlayerOrDummy return dummyPlayer instead.
     */
    protected final HashMap<UUID, PlayerHoppers> players = new HashMap<>();
    /**
     * Keyed by world name, not by World object. getWorldHoppers, hasWorld, addWorld and addAll all
     * key this map by name, so a cache stored under any other key would never be found.
     */
    final protected HashMap<String, WorldHopperCache> worlds = new HashMap<>();
    private final PlayerHoppers dummyPlayer;
    /**
     * Ids given back through releaseHopperId. acquireHopperId takes from the front of this list
     * before it grows nextHopperId.
     */
    private final List<Integer> freeHopperIds = Collections.synchronizedList(new ArrayList<>());
    private final List<Integer> freeTaskIds = Collections.synchronizedList(new ArrayList<>());
    /**
     * Starts at 1. acquireHopperId returns it and then increments it only when no released id is
     * waiting.
     */
    public int nextHopperId = 1;
    public int nextTaskId = 1;
    public final String prefix;

    public HopperManager(String prefix) {
        super(UpgradeableHoppers.instance);

        // An empty prefix stays empty, and any other prefix gets an underscore, so "hp" becomes
        // "hp_".
        if (prefix.length() != 0) {
            prefix += "_";
        }

        this.prefix = prefix;
        // fallback returned when no player data is loaded for a UUID
        this.dummyPlayer = new PlayerHoppers(STEVE_ID);
    }

    /**
     * Releasing the same id twice is ignored, so one id never sits in the free list twice and is
     * never handed to two hoppers from it.
     */
    public void releaseHopperId(int id) {
        if (freeHopperIds.contains(id)) return;
        freeHopperIds.add(id);
    }

    public void releaseTaskId(int id) {
        if (freeTaskIds.contains(id)) return;
        freeTaskIds.add(id);
    }

    @Override
    protected DataHandler getDataHandler() {
        return null;
    }

    @NotNull
    public abstract CompletableFuture<Void> updateHopperStatus(Map<Integer, ? extends BlockPosition> positions, HopperStatus status);

    @NotNull
    public abstract CompletableFuture<Void> updateHopperOwner(Map<Integer, ? extends BlockPosition> positions, UUID owner);

    public abstract void setEnabled(boolean enabled);

    @Override
    abstract public void setup();

    @Override
    public PlayerEntry createEntry(final UUID uuid, final String name, final String language, final boolean cached) {
        return new PersistentHopper(uuid, name, language, cached);
    }

    @Override
    public PlayerEntry deserializeEntry(final JsonObject object) {
        return new PersistentHopper(object);
    }

    public abstract CompletableFuture<Void> removeHopper(final HopperImpl hopper, @Nullable UUID source, boolean disabled);

    public abstract void removeHopperIds(WorldHopperCache hopperCache, Collection<Integer> hoppers, @Nullable UUID source);

    abstract public CompletableFuture<Void> unloadChunk(final World world, final int chunkId);

    abstract public CompletableFuture<Void> unloadHoppers(final World world, final List<Integer> hopperIds);


    abstract public void removeHopperById(final int id);

    public abstract void removePlayer(final UUID uniqueId);

    @NotNull
    public abstract Collection<UUID> getPlayerIds();

    /**
     * Returns null when the world has no cache or when that cache holds no chunk at x, z.
     */
    public HopperChunk getChunk(final World world, final int x, final int z) {
        WorldHopperCache cache = getWorldHoppers(world);
        return cache == null ? null : cache.getChunk(x, z);
    }

    abstract public CompletableFuture<HopperChunk> loadChunk(final World world, final int x, final int z);

    abstract public Connection getConnection();

    /**
     * For a chest, returns the block itself when its half is LEFT or SINGLE. Otherwise it steps to
     * the face that ChestUtil reports as connected, and stays on the block when that face is null.
     * Any block that is not a chest comes back unchanged.
     */
    public static Block getMainChestBlock(Block block) {
        BlockData blockData = block.getState().getBlockData();

        if (blockData instanceof Chest) {
            Chest chestData = (Chest) blockData;

            if (chestData.getType() == Chest.Type.LEFT || chestData.getType() == Chest.Type.SINGLE) {
                return block;
            } else {
                BlockFace face = ChestUtil.getConnectedFace(chestData);
                return face == null ? block : block.getRelative(face);
            }
        }

        return block;
    }

    @Nullable
    public HopperLink getHopper(final Block block) {
        WorldHopperCache worldHoppers = getWorldHoppers(block.getWorld());
        return worldHoppers == null ? null : worldHoppers.getHopperAt(block);
    }

    @NotNull
    public PlayerHoppers getDummyPlayer() {
        return dummyPlayer;
    }

    public HopperImpl getHopper(final World world, final int x, final int y, final int z) {
        WorldHopperCache cache = getWorldHoppers(world);
        return cache == null ? null : cache.findHopper(x, y, z);
    }

    /**
     * Unlike getPlayerOrDummy, this returns null when the UUID is not cached.
     */
    @Override
    @Nullable
    public HopperPlayer getPlayerIfPresent(UUID uuid) {
        return getPlayer(uuid);
    }

    public HopperImpl getHopper(final Location location) {
        WorldHopperCache cache = getWorldHoppers(location.getWorld());
        return cache == null ? null : cache.findHopper(location);
    }

    /**
     * A block that is not a hopper returns null before any cache lookup.
     */
    public HopperImpl findHopper(final Block block) {
        if (block.getType() != Material.HOPPER) return null;
        Location location = block.getLocation();
        WorldHopperCache cache = getWorldHoppers(location.getWorld());
        return cache == null ? null : cache.findHopper(location);
    }

    public HopperImpl getHopper(final me.selsarel.upgradeablehoppers.api.framework.blockutil.impl.BlockPosition position) {
        return getHopper(position.getWorld(), position.getX(), position.getY(), position.getZ());
    }

    @NotNull
    abstract public CompletableFuture<HopperImpl> loadHopper(final int id);

    abstract public CompletableFuture<HopperImpl> loadHopper(final WorldHopperCache cache, final int id);

    /**
     * The id does not say which world it belongs to, so every world cache is scanned and the first
     * match is returned as an already completed future. Only when no cache holds the id does the
     * lookup go to storage through loadHopper.
     */
    public CompletableFuture<HopperImpl> getHopperAsync(final int id) {
        for (WorldHopperCache cache : worlds.values()) {
            HopperImpl hopper = cache.findHopperById(id);
            if (hopper != null) return CompletableFuture.completedFuture(hopper);
        }

        return loadHopper(id);
    }

    /**
     * A world with no cache completes with null at once and never reaches storage. Otherwise only
     * this world's cache is searched before loadHopper(cache, id).
     */
    public CompletableFuture<HopperImpl> getHopperAsync(final World world, final int id) {
        WorldHopperCache cache = getWorldHoppers(world);
        if (cache == null) return CompletableFuture.completedFuture(null);
        HopperImpl hopper = cache.findHopperById(id);
        if (hopper != null) return CompletableFuture.completedFuture(hopper);
        return loadHopper(cache, id);
    }

    abstract public CompletableFuture<Location> getHopperLocation(final int id);

    public HopperLink getHopperAt(final Location location) {
        WorldHopperCache cache = getWorldHoppers(location.getWorld());
        return cache == null ? null : cache.getHopperAt(location);
    }

    public HopperLink getHopper(final Inventory inventory) {
        WorldHopperCache cache = getWorldHoppers(inventory.getLocation().getWorld());
        return cache == null ? null : cache.getHopperAt(inventory);
    }

    /**
     * Released ids are reused in release order. For example, with free list [7, 3] and
     * nextHopperId 10, the calls return 7, then 3, then 10, after which the counter is 11.
     */
    public int acquireHopperId() {
        if (!freeHopperIds.isEmpty()) {
            return freeHopperIds.remove(0);
        } else {
            return nextHopperId++;
        }
    }

    /**
     * Works the same way as acquireHopperId, but for task ids: the free list is emptied from the
     * front before nextTaskId grows.
     */
    public int acquireTaskId() {
        if (!freeTaskIds.isEmpty()) {
            return freeTaskIds.remove(0);
        } else {
            return nextTaskId++;
        }
    }

    /**
     * Returns null when the UUID is not cached. It never reads storage.
     */
    public PlayerHoppers getPlayer(final UUID uniqueId) {
        return players.get(uniqueId);
    }

    @Override
    @NotNull
    public HopperPlayer getPlayerOrDummy(final UUID uniqueId) {
        PlayerHoppers session = getPlayer(uniqueId);
        return session == null ? dummyPlayer : session;
    }

    @Override
    @NotNull
    public HopperPlayer getPlayer(final Player player) {
        return getPlayerOrDefault(player.getUniqueId());
    }

    abstract public CompletableFuture<PlayerHoppers> loadPlayer(UUID uniqueId);

    abstract public PlayerHoppers fetchPlayer(UUID uniqueId);

    /**
     * A player loaded here from storage is not put into the players map. Callers such as
     * loadPlayer(Player) store it themselves.
     */
    public CompletableFuture<PlayerHoppers> getPlayerAsync(final UUID uniqueId) {
        PlayerHoppers session = players.get(uniqueId);
        if (session != null) return CompletableFuture.completedFuture(session);

        return loadPlayer(uniqueId);
    }

    public PlayerHoppers getPlayerOrDefault(final UUID uniqueId) {
        // Behaves like getPlayerOrDummy but is typed as PlayerHoppers.
        return players.getOrDefault(uniqueId, dummyPlayer);
    }

    @Override
    public Collection<? extends HopperPlayer> getAllPlayers() {
        return players.values();
    }

    public Collection<PlayerHoppers> getPlayers() {
        return players.values();
    }

    @NotNull
    abstract public CompletableFuture<Collection<HopperPosition>> loadHoppers(final WorldHopperCache cache, final Collection<IntPair> chunks);

    @Override
    @NotNull
    abstract public StorageBackend getStorageBackend();

    /**
     * Returns null when no cache is stored under the world's name.
     */
    @Nullable
    public WorldHopperCache getWorldHoppers(final World world) {
        return worlds.get(world.getName());
    }

    public Collection<WorldHopperCache> getWorlds() {
        return worlds.values();
    }

    abstract public boolean isHopperStored(final World world, final int x, final int y, final int z);

    public abstract void shutdown();

    /**
     * Copies references to the other manager's world caches and player records, so both managers
     * share those objects. Entries with the same key overwrite this manager's, and the other
     * manager's maps are left unchanged.
     */
    public void addAll(final HopperManager others) {
        for (WorldHopperCache cache : others.getWorlds()) {
            worlds.put(cache.getWorld().getName(), cache);
        }

        for (PlayerHoppers player : others.players.values()) {
            players.put(player.getUniqueId(), player);
        }
    }

    /**
     * Keys by cache.getName(), while addAll keys by cache.getWorld().getName(). Both must give the
     * world name for getWorldHoppers to find the cache.
     */
    public void addWorld(final WorldHopperCache cache) {
        worlds.put(cache.getName(), cache);
    }

    public boolean hasHopper(final Location location) {
        WorldHopperCache cache = getWorldHoppers(location.getWorld());
        return cache != null && cache.hasHopper(location);
    }

    public boolean hasHopper(final World world, final int x, final int y, final int z) {
        WorldHopperCache cache = getWorldHoppers(world);
        return cache != null && cache.hasHopper(x, y, z);
    }

    /**
     * The cache is checked first and isHopperStored only on a miss. A world with no cache answers
     * false without the fallback.
     */
    public boolean containsHopper(final World world, final int x, final int y, final int z) {
        WorldHopperCache hopperCache = getWorldHoppers(world);
        if (hopperCache == null) return false;
        if (hopperCache.hasHopper(x, y, z)) return true;
        return isHopperStored(world, x, y, z);
    }

    public boolean isHopperAt(final Location location) {
        return getHopperAt(location) != null;
    }

    public boolean hasWorld(final World world) {
        return worlds.containsKey(world.getName());
    }

    /**
     * Worlds are loaded before players. A player already in the map is skipped, so a record loaded
     * earlier is not replaced. fetchPlayer is called synchronously for each stored id, and a null
     * result is skipped.
     */
    public void loadData() {
        for (World world : Bukkit.getWorlds()) {
            if (PluginConfig.getInstance().isWorldEnabled(world)) loadWorld(world, true);
        }

        for (UUID uniqueId : getPlayerIds()) {
            if (players.containsKey(uniqueId)) continue;

            PlayerHoppers player = fetchPlayer(uniqueId);
            if (player == null) continue;

            players.put(uniqueId, player);
        }

        PluginCore.logInfo("Loaded data.");
    }

    /**
     * Three outcomes in order: a cached link set is ticked, a cached hopper chunk is resumed and
     * the future completes at once, and only otherwise is the chunk read from storage. A world
     * with no cache completes at once with nothing done.
     */
    public CompletableFuture<Void> resumeOrLoadChunk(final World world, final int x, final int z) {
        WorldHopperCache worldCache = getWorldHoppers(world);
        if (worldCache == null) return CompletableFuture.completedFuture(null);
        ChunkHopperSet oldChunk = worldCache.getChunkSet(x, z);

        if (oldChunk != null) {
            // A failure while ticking the link set is logged and does not stop the resume or load
            // that follows.
            try {
                oldChunk.tickHoppers();
            } catch (Throwable t) {
                PluginCore.logWarning("Failed to load link chunk. World " + world.toString() + " X: " + x + " Z: " + z);
                t.printStackTrace();
            }
        }

        HopperChunk hopperChunk = worldCache.getChunk(x, z);
        if (hopperChunk != null) {
            hopperChunk.resume();
            return CompletableFuture.completedFuture(null);
        }

        // Only chunk positions that the world cache reports as loaded go on to storage; any other
        // position ends here with a completed future.
        if (!worldCache.isLoaded(new IntPair(x, z))) {
            return CompletableFuture.completedFuture(null);
        }

        // The pending mark is set before the asynchronous load starts. Every exit path removes it:
        // a null result, the finally block after loadHoppers, and the exceptionally handler.
        worldCache.addPendingChunk(new IntPair(x, z));
        // The storage result is handed to a main-thread task. The returned future completes once
        // that task is scheduled, not when it has run, so callers cannot rely on the hoppers being
        // loaded when it completes.
        return loadChunk(world, x, z).thenAccept(loadedChunk -> Bukkit.getScheduler().runTask(UpgradeableHoppers.instance, () -> {
            if (loadedChunk == null) {
                worldCache.removePendingChunk(x, z);
                return;
            }

            try {
                // The check runs again inside the task because the chunk may have unloaded between
                // the request and the moment the task runs. In that case the hoppers are not
                // loaded, but the pending mark is still cleared.
                if (loadedChunk.isChunkLoaded()) loadedChunk.loadHoppers(false);
            } catch (Throwable t) {
                PluginCore.logError("Failed to load hopper chunk: " + world.getName() + " X: " + x + " Z: " + z, t);
            } finally {
                worldCache.removePendingChunk(x, z);
            }
        })).exceptionally(t -> {
            PluginCore.logError("Error while loading chunk data.", t);
            worldCache.removePendingChunk(x, z);
            return null;
        });
    }

    abstract public WorldHopperCache loadWorld(final World world, final boolean loadNow);

    /**
     * Registration with the core's dummy players happens at once, while the players map is filled
     * later in the callback. When storage has no record, a new PlayerHoppers built from the online
     * player is stored instead.
     */
    public void loadPlayer(final Player player) {
        final UUID uniqueId = player.getUniqueId();
        getPlayerAsync(uniqueId).thenAccept(p -> players.put(uniqueId, p == null ? new PlayerHoppers(player) : p));
        PluginCore.getInstance().getDummyPlayers().register(player);
    }

    abstract public CompletableFuture<Void> saveChunk(final HopperChunk chunk);

    abstract public CompletableFuture<Void> saveHopper(final HopperImpl hopper);

    abstract public void deleteHopper(final HopperImpl hopper);

    abstract public CompletableFuture<Void> saveLink(final HopperLink link);

    abstract public CompletableFuture<Void> savePlayer(final PlayerHoppers session);

    abstract public void deletePlayer(final PlayerHoppers session);

    abstract public void deleteWorld(final WorldHopperCache cache);

    @Override
    public CompletableFuture<? extends HopperPlayer> loadPlayerData(final @NotNull Player player, final @NotNull PlayerDataType type) {
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public void updatePlayerData(@NotNull UUID uuid, @NotNull PlayerDataType type) {

    }

    /**
     * An unknown UUID is a no-op. The session is unloaded before it leaves the map.
     */
    public void unloadPlayer(final UUID uniqueId) {
        PlayerHoppers session = players.get(uniqueId);
        if (session == null) return;
        session.unload();
        players.remove(uniqueId);
    }

    @Override
    protected Collection<Pair<UUID, String>> getPlayerNames() {
        return new ArrayList<>();
    }

    /**
     * Opens the store and then runs setup.
     */
    public abstract void connect();

    /**
     * Readies the store's files. The core calls it on a fresh install, before the store is
     * connected.
     */
    public abstract void prepare();

    @NotNull
    public abstract Dialect getDialect();

    /**
     * Writes every cached world, hopper, link and player. Without force only those with unsaved
     * changes are written; with force also the hoppers of chunks not in memory.
     */
    public abstract CompletableFuture<Void> save(boolean force);

    public abstract void deleteLink(World world, int linkId);

    public MessageRegistry getMessages(CommandSender sender) {
        return MessageManager.forSender(sender);
    }

    /**
     * Loads the enabled worlds that have no cache yet, for example after the world list in the
     * config changed.
     */
    public void update() {
        // Only worlds that have no cache and are enabled in the config get loadWorld, so worlds
        // that are already cached keep their data.
        for (World world : Bukkit.getWorlds()) {
            if (!hasWorld(world) && PluginConfig.getInstance().isWorldEnabled(world)) loadWorld(world, true);
        }
    }

    /**
     * The hoppers of every chunk held in the world caches.
     */
    public Collection<HopperImpl> getHoppers() {
        // Builds a new list on each call, so changing the result does not touch the caches. Only
        // chunks currently held in memory contribute.
        List<HopperImpl> hoppers = new ArrayList<>();

        for (WorldHopperCache cache : worlds.values()) {
            for (HopperChunk chunk : cache.getChunks()) {
                hoppers.addAll(chunk.getHoppers());
            }
        }

        return hoppers;
    }

    /**
     * This method and the ones below forward to the lookups above with the same arguments and
     * return what those return.
     */
    public WorldHopperCache getWorldData(final World world) {
        return getWorldHoppers(world);
    }

    public HopperChunk getChunkHoppers(final World world, final int x, final int z) {
        return getChunk(world, x, z);
    }

    public HopperLink getHopperLink(final Block block) {
        return getHopper(block);
    }

    public boolean isHopperLocation(final Location location) {
        return hasHopper(location);
    }

    public void copyFrom(final HopperManager others) {
        addAll(others);
    }

    @NotNull
    public HopperPlayer getHopperPlayer(final Player player) {
        return getPlayer(player);
    }

}
