/*
 * connect builds a pooled data source; setup then creates the shared tables and raises the
 * inherited id counters past the highest stored ids, and loadWorld creates each world's own tables
 * and reads its hopper count per chunk. Reads and writes go through query and run, which take a
 * pooled connection on the inherited executor and return futures, while querySync does the same
 * work on the calling thread; all three refuse to work once enabled is false. Table names combine
 * the inherited prefix with the world name. The subclass supplies the upsert statements, the JDBC
 * URL and the dialect. shutdown saves everything, drains the executor and closes the pool, so no
 * call should come after it.
 */
package me.selsarel.upgradeablehoppers.storage;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.enums.HopperFlag;
import me.selsarel.upgradeablehoppers.api.framework.blockutil.BlockPosition;
import me.selsarel.upgradeablehoppers.api.hopper.HopperStatus;
import me.selsarel.upgradeablehoppers.cache.HopperChunk;
import me.selsarel.upgradeablehoppers.cache.HopperPosition;
import me.selsarel.upgradeablehoppers.cache.SuctionHopper;
import me.selsarel.upgradeablehoppers.cache.WorldHopperCache;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.chunk.LoadMode;
import me.selsarel.upgradeablehoppers.common.storage.backend.impl.StorageBackend;
import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.config.hopper.HopperLevel;
import me.selsarel.upgradeablehoppers.config.hopper.HopperSetting;
import me.selsarel.upgradeablehoppers.config.hopper.HopperType;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.sql.SqlUtil;
import me.selsarel.upgradeablehoppers.filter.BrewingFilter;
import me.selsarel.upgradeablehoppers.filter.SmeltingFilter;
import me.selsarel.upgradeablehoppers.framework.database.sql.dialect.Dialect;
import me.selsarel.upgradeablehoppers.framework.util.ContainerTypes;
import me.selsarel.upgradeablehoppers.hopper.geometry.IntPair;
import me.selsarel.upgradeablehoppers.hopper2.HopperManager;
import me.selsarel.upgradeablehoppers.link.hopper.HopperLink;
import me.selsarel.upgradeablehoppers.player.PlayerHoppers;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The JDBC data store behind the data manager. Each world has a hopper table and a link table; a
 * world table lists the worlds that have them, and a player table the known players. A player's
 * hoppers are the rows that name him as owner.
 */
public abstract class SqlStorage extends HopperManager implements StorageBackend {

    /**
     * sql() replaces {0} with the table name. xc and zc hold the chunk coordinates, so chunk loads
     * and per-chunk counts can filter on them; levels, links and flags hold text that readHopper
     * parses back as JSON.
     */
    private static final String HOPPER_TABLE = "CREATE TABLE IF NOT EXISTS {0} (id INT NOT NULL PRIMARY KEY, type VARCHAR(64) NOT NULL, owner VARCHAR(36) NOT NULL, x INT NOT NULL, y INT NOT NULL, z INT NOT NULL, xc INT NOT NULL, zc INT NOT NULL, levels TEXT, links TEXT, flags TEXT, status VARCHAR(32) NOT NULL, name TEXT);";
    /**
     * hopper holds the owning hopper's id, which readLinks and deleteHopperRows select on; items
     * holds the Base64 text from serializeItems, or NULL when the filter is empty; mode holds the
     * whitelist flag.
     */
    private static final String LINK_TABLE = "CREATE TABLE IF NOT EXISTS {0} (id INT NOT NULL PRIMARY KEY, hopper INT NOT NULL, x INT NOT NULL, y INT NOT NULL, z INT NOT NULL, type VARCHAR(64) NOT NULL, mode BOOLEAN NOT NULL, items TEXT, strict BOOLEAN NOT NULL, name TEXT, sort INT NOT NULL);";
    /**
     * Keyed by world UID, so a renamed world replaces its old row instead of adding a second one.
     */
    private static final String WORLD_TABLE = "CREATE TABLE IF NOT EXISTS {0} (uuid VARCHAR(36) NOT NULL PRIMARY KEY, name VARCHAR(255) NOT NULL);";
    /**
     * Only the UUID is stored; a player's hoppers are found through the owner column of each
     * hopper table.
     */
    private static final String PLAYER_TABLE = "CREATE TABLE IF NOT EXISTS {0} (uuid VARCHAR(36) NOT NULL PRIMARY KEY);";

    /**
     * Selects the driver and the pool name in connect; any value other than MYSQL is set up with
     * the SQLite driver.
     */
    protected final StorageType type;
    protected final int storageId;
    protected final File dataFolder;
    /**
     * Both upserts contain a {0} table placeholder, with 13 and 11 parameters bound in the order
     * that writeHopper and writeLink use.
     */
    private final String hopperUpsert;
    private final String linkUpsert;
    /**
     * Every world that has tables, loaded or not, by UID.
     */
    private final Map<UUID, String> storedWorlds = new ConcurrentHashMap<>();
    /**
     * Stays null until connect runs; shutdown checks for this before it does anything.
     */
    private HikariDataSource dataSource;
    /**
     * volatile because querySync reads it on executor threads while setEnabled and connect write
     * it from other threads.
     */
    private volatile boolean enabled;

    protected SqlStorage(StorageType type, int storageId, String hopperUpsert, String linkUpsert) {
        // The prefix has to be known before the superclass is built, so it is read before any
        // field of this class is set.
        super(readPrefix());
        this.type = type;
        this.storageId = storageId;
        this.hopperUpsert = hopperUpsert;
        this.linkUpsert = linkUpsert;
        // plugin is inherited and already set, because super() has returned by this point.
        this.dataFolder = plugin.getDataFolder();
    }

    /**
     * Static because it is evaluated as the argument of super(...), where instance methods can't
     * be called. A missing setting gives an empty prefix, so the tables keep their bare names.
     */
    private static String readPrefix() {
        String prefix = PluginConfig.getInstance().getString("database.table-prefix");
        return prefix == null ? "" : prefix;
    }

    @NotNull
    @Override
    public abstract Dialect getDialect();

    protected abstract String getJdbcUrl();

    @Override
    public void prepare() {
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }
    }

    @Override
    public void connect() {
        HikariConfig config = new HikariConfig();
        config.setPoolName("UpgradeableHoppers-" + type);

        if (type == StorageType.MYSQL) {
            PluginConfig settings = PluginConfig.getInstance();
            config.setDriverClassName("com.mysql.cj.jdbc.Driver");
            config.setUsername(settings.getString("database.mysql.username"));
            config.setPassword(settings.getString("database.mysql.password"));
        } else {
            // The data folder is made sure to exist before the pool opens its first connection.
            prepare();
            config.setDriverClassName("org.sqlite.JDBC");
            // One connection for the one database file, so writers never lock each other out.
            config.setMaximumPoolSize(1);
        }

        config.setJdbcUrl(getJdbcUrl());
        this.dataSource = new HikariDataSource(config);
        // enabled is set before setup so that querySync calls made after connect are allowed;
        // setup itself uses getConnection directly.
        this.enabled = true;
        setup();
    }

    /**
     * Creates the world and player tables and seeds the id counters from the stored hoppers and
     * links.
     */
    @Override
    public void setup() {
        try (Connection connection = getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate(sql(WORLD_TABLE, table("worlds")));
            statement.executeUpdate(sql(PLAYER_TABLE, table("players")));

            // Every recorded world is loaded into storedWorlds, including worlds the server has
            // not loaded yet.
            try (ResultSet result = statement.executeQuery("SELECT uuid, name FROM " + table("worlds"))) {
                while (result.next()) {
                    storedWorlds.put(UUID.fromString(result.getString("uuid")), result.getString("name"));
                }
            }

            // The counters take the maximum over every world, so ids stay unique across worlds.
            // Example: worlds holding hopper ids up to 41 and 17 move nextHopperId from 1 to 42.
            for (String world : storedWorlds.values()) {
                nextHopperId = Math.max(nextHopperId, maxId(statement, hopperTable(world)) + 1);
                nextTaskId = Math.max(nextTaskId, maxId(statement, linkTable(world)) + 1);
            }
        } catch (SQLException e) {
            // Thrown out of connect, so a store that can't create its tables fails on startup.
            throw new IllegalStateException("Failed to set up the database.", e);
        }
    }

    private static int maxId(Statement statement, String table) throws SQLException {
        try (ResultSet result = statement.executeQuery("SELECT MAX(id) FROM " + table)) {
            // On an empty table MAX(id) returns one row with SQL NULL, and getInt reads that as 0,
            // so the counter becomes at least 1.
            return result.next() ? result.getInt(1) : 0;
        }
    }

    @Override
    public Connection getConnection() {
        try {
            return dataSource.getConnection();
        } catch (SQLException e) {
            throw new IllegalStateException("No database connection.", e);
        }
    }

    @NotNull
    @Override
    public StorageBackend getStorageBackend() {
        return this;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Writes every hopper, link and player held in memory, then closes the pool. A second call does
     * nothing.
     */
    @Override
    public void shutdown() {
        // Guards against a store that never connected, and makes a second shutdown do nothing.
        if (dataSource == null || dataSource.isClosed()) {
            return;
        }

        List<CompletableFuture<Void>> saves = new ArrayList<>();
        // all is true, so every hopper and link in memory is written, but fetchUnloaded is false,
        // so chunks that are not in memory are not read back.
        worlds.values().forEach(cache -> saves.add(saveWorld(cache, true, false)));
        players.values().forEach(player -> saves.add(savePlayer(player)));

        try {
            // join blocks until every save has finished; a failure is logged and shutdown carries
            // on to close the pool.
            CompletableFuture.allOf(saves.toArray(new CompletableFuture[0])).join();
        } catch (CompletionException e) {
            PluginCore.logError("Failed to save data on shutdown.", e);
        }

        // Writes queued before this call, such as the core's own flush, finish before the pool
        // closes.
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();

            // After 30 seconds the pool is closed even if queued tasks are still running.
            try {
                ((ExecutorService) executor).awaitTermination(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }

        // Any task still arriving after this point fails in querySync with the not-connected error
        // rather than reaching the closed pool.
        setEnabled(false);

        dataSource.close();
    }

    @Override
    public WorldHopperCache loadWorld(final World world, final boolean loadNow) {
        // A world already in the cache is reused, so its tables and chunk counts are read only on
        // the first load.
        WorldHopperCache cache = getWorldHoppers(world);

        if (cache == null) {
            WorldHopperCache created = new WorldHopperCache(world);
            String hoppers = hopperTable(world.getName());

            // querySync runs on the calling thread, so the cache is complete before addWorld
            // publishes it; if the query throws, the world is never added.
            querySync(connection -> {
                try (Statement statement = connection.createStatement()) {
                    statement.executeUpdate(sql(HOPPER_TABLE, hoppers));
                    statement.executeUpdate(sql(LINK_TABLE, linkTable(world.getName())));

                    // A renamed world keeps its UID and gets its new name recorded.
                    if (!world.getName().equals(storedWorlds.get(world.getUID()))) {
                        try (PreparedStatement delete = connection.prepareStatement("DELETE FROM " + table("worlds") + " WHERE uuid = ?");
                             PreparedStatement insert = connection.prepareStatement("INSERT INTO " + table("worlds") + " (uuid, name) VALUES (?, ?)")) {
                            delete.setString(1, world.getUID().toString());
                            delete.executeUpdate();
                            insert.setString(1, world.getUID().toString());
                            insert.setString(2, world.getName());
                            insert.executeUpdate();
                        }

                        storedWorlds.put(world.getUID(), world.getName());
                    }

                    // One row for each chunk that holds hoppers. Example: three hoppers stored
                    // with xc 2 and zc -1 give the entry (2, -1) -> 3.
                    try (ResultSet result = statement.executeQuery("SELECT xc, zc, COUNT(*) FROM " + hoppers + " GROUP BY xc, zc")) {
                        while (result.next()) {
                            created.chunkIndexes.put(new IntPair(result.getInt(1), result.getInt(2)), result.getInt(3));
                        }
                    }
                }

                return null;
            });

            addWorld(created);
            cache = created;
        }

        // Chunks that are already loaded get no load event, so their hoppers are loaded here.
        if (loadNow) {
            // Loops over a copy of the keys, so changes to chunkIndexes while chunks load don't
            // disturb the loop; isChunkLoaded keeps chunks that are not loaded from being loaded
            // here.
            for (IntPair key : new ArrayList<>(cache.chunkIndexes.keySet())) {
                if (world.isChunkLoaded(key.first, key.second)) {
                    resumeOrLoadChunk(world, key.first, key.second);
                }
            }
        }

        return cache;
    }

    /**
     * Writes the world's hoppers, links and players, then drops the world from the cache.
     */
    @Override
    public void deleteWorld(final WorldHopperCache cache) {
        // The save is not awaited, but the chunk list is copied inside saveWorld at the time of
        // the call, so pausing and removing the world afterwards doesn't change which chunks get
        // written.
        saveWorld(cache, true, false);

        for (HopperChunk chunk : new ArrayList<>(cache.getChunks())) {
            chunk.pause();
        }

        worlds.remove(cache.getName());
    }

    @Override
    public CompletableFuture<Void> save(boolean force) {
        List<CompletableFuture<Void>> saves = new ArrayList<>();
        // force is passed for both all and fetchUnloaded; without force only changed hoppers and
        // links of chunks in memory are written.
        worlds.values().forEach(cache -> saves.add(saveWorld(cache, force, force)));
        players.values().forEach(player -> saves.add(savePlayer(player)));
        return CompletableFuture.allOf(saves.toArray(new CompletableFuture[0]));
    }

    /**
     * all writes every hopper and link in memory, otherwise only those with unsaved changes.
     * fetchUnloaded also writes the hoppers of chunks not in memory, read through the manager
     * that owns the cache.
     */
    private CompletableFuture<Void> saveWorld(WorldHopperCache cache, boolean all, boolean fetchUnloaded) {
        // The copy is taken on the calling thread, so chunks added or removed before the task runs
        // don't change its list.
        List<HopperChunk> chunks = new ArrayList<>(cache.getChunks());
        List<CompletableFuture<Void>> saves = new ArrayList<>();
        // All loaded chunks are written in one task on one connection.
        saves.add(run(connection -> {
            for (HopperChunk chunk : chunks) {
                writeChunk(connection, chunk, all);
            }
        }));

        if (fetchUnloaded) {
            for (IntPair key : new ArrayList<>(cache.chunkIndexes.keySet())) {
                // Only chunks that are counted but not in memory are read through the manager and
                // then fully written with saveChunk; a null chunk completes at once.
                if (cache.getChunk(key.first, key.second) == null) {
                    saves.add(cache.manager.loadChunk(cache.getWorld(), key.first, key.second).thenCompose(chunk -> chunk == null ? CompletableFuture.completedFuture(null) : saveChunk(chunk)));
                }
            }
        }

        return CompletableFuture.allOf(saves.toArray(new CompletableFuture[0]));
    }

    @Override
    public CompletableFuture<Void> saveChunk(final HopperChunk chunk) {
        return run(connection -> writeChunk(connection, chunk, true));
    }

    private void writeChunk(Connection connection, HopperChunk chunk, boolean all) throws SQLException {
        for (HopperImpl hopper : chunk.getHoppers()) {
            // setChangeSaveTime runs only after a successful write, so a hopper whose write throws
            // keeps its change and is tried again on the next save.
            if (all || hopper.hasSaveChange()) {
                writeHopper(connection, hopper);
                hopper.setChangeSaveTime();
            }

            // Links are checked even when their hopper was not written, since each one tracks its
            // own change.
            for (HopperLink link : hopper.getLinkList()) {
                if (all || link.hasSaveChange()) {
                    writeLink(connection, link);
                    link.setChangeSaveTime();
                }
            }
        }
    }

    @Override
    public CompletableFuture<HopperChunk> loadChunk(final World world, final int x, final int z) {
        return query(connection -> {
            WorldHopperCache cache = getWorldHoppers(world);
            // Without a cache for the world the future completes with null, which the callers in
            // saveWorld skip.
            if (cache == null) return null;

            HopperChunk chunk = new HopperChunk(cache, x, z);

            try (PreparedStatement statement = connection.prepareStatement("SELECT * FROM " + hopperTable(world.getName()) + " WHERE xc = ? AND zc = ?")) {
                statement.setInt(1, x);
                statement.setInt(2, z);

                try (ResultSet result = statement.executeQuery()) {
                    while (result.next()) {
                        // Each row is built along with its links, using this same connection.
                        chunk.addHopper(readHopper(connection, cache, result));
                    }
                }
            }

            return chunk;
        });
    }

    @Override
    public CompletableFuture<Void> unloadChunk(final World world, final int chunkId) {
        WorldHopperCache cache = getWorldHoppers(world);
        // chunkId is looked up as a hopper id; it is the chunk holding that hopper that gets
        // closed and written.
        HopperImpl hopper = cache == null ? null : cache.findHopperById(chunkId);
        if (hopper == null || hopper.getChunkHolder() == null) return CompletableFuture.completedFuture(null);

        HopperChunk chunk = hopper.getChunkHolder();
        // The chunk is closed on the calling thread before its write is queued.
        chunk.close(false);
        return saveChunk(chunk);
    }

    @Override
    public CompletableFuture<Void> unloadHoppers(final World world, final List<Integer> hopperIds) {
        WorldHopperCache cache = getWorldHoppers(world);
        if (cache == null) return CompletableFuture.completedFuture(null);

        List<CompletableFuture<Void>> saves = new ArrayList<>();

        for (int id : hopperIds) {
            HopperImpl hopper = cache.findHopperById(id);
            // Unknown ids are skipped, so the returned future covers only the hoppers that were
            // found.
            if (hopper == null) continue;

            // Tasks stop and the hopper leaves its chunk before the write is queued.
            hopper.stopTasks();
            if (hopper.getChunkHolder() != null) hopper.getChunkHolder().removeHopper(hopper);
            saves.add(saveHopper(hopper));
        }

        return CompletableFuture.allOf(saves.toArray(new CompletableFuture[0]));
    }

    @Override
    public CompletableFuture<Void> saveHopper(final HopperImpl hopper) {
        return run(connection -> writeHopper(connection, hopper));
    }

    @Override
    public CompletableFuture<Void> saveLink(final HopperLink link) {
        return run(connection -> writeLink(connection, link));
    }

    private void writeHopper(Connection connection, HopperImpl hopper) throws SQLException {
        BlockPosition position = hopper.getPosition();

        // The table follows the hopper's own world, and the bind order below has to match the
        // placeholders of hopperUpsert.
        try (PreparedStatement statement = connection.prepareStatement(sql(hopperUpsert, hopperTable(position.getWorld().getName())))) {
            statement.setInt(1, hopper.getHopperId());
            statement.setString(2, hopper.getConfig().name);
            statement.setString(3, hopper.getOwner().toString());
            statement.setInt(4, position.getX());
            statement.setInt(5, position.getY());
            statement.setInt(6, position.getZ());
            // An arithmetic shift floors the division by 16. Example: x 17 gives chunk 1, x -1
            // gives -1 and x -17 gives -2.
            statement.setInt(7, position.getX() >> 4);
            statement.setInt(8, position.getZ() >> 4);
            statement.setString(9, HopperImpl.settingsToJson(hopper.getUpgrades()).toString());
            statement.setString(10, hopper.serializeLinksByWorld());
            statement.setString(11, hopper.serializeFlags());
            statement.setString(12, hopper.getStatus().name());
            statement.setString(13, hopper.getName());
            statement.executeUpdate();
        }
    }

    private void writeLink(Connection connection, HopperLink link) throws SQLException {
        BlockPosition position = link.getPosition();

        // The table follows the link's world, which can differ from its hopper's world; the hopper
        // column ties the row back to the hopper.
        try (PreparedStatement statement = connection.prepareStatement(sql(linkUpsert, linkTable(link.getWorld().getName())))) {
            statement.setInt(1, link.getLinkId());
            statement.setInt(2, link.getManager().getHopperId());
            statement.setInt(3, position.getX());
            statement.setInt(4, position.getY());
            statement.setInt(5, position.getZ());
            // Stored as the enum name, which readLink turns back with Material.valueOf.
            statement.setString(6, link.material.name());
            statement.setBoolean(7, link.isWhitelist());
            statement.setString(8, serializeItems(link.getFilterItems()));
            statement.setBoolean(9, link.isStrictFiltering());
            statement.setString(10, link.getName());
            statement.setInt(11, link.getOrder());
            statement.executeUpdate();
        }
    }

    /**
     * Builds the hopper of the current row with its links. A chunk type becomes a SuctionHopper.
     */
    private HopperImpl readHopper(Connection connection, WorldHopperCache cache, ResultSet result) throws SQLException {
        // A type name that is not known falls back to the default type instead of failing the row.
        HopperType type = UpgradeableHoppers.getInstance().getHoppersConfig().getHopperTypeOrDefault(result.getString("type"));
        String levelsJson = result.getString("levels");
        // A NULL levels column gives an empty map.
        Map<HopperSetting, HopperLevel> levels = levelsJson == null ? new HashMap<>() : HopperImpl.parseSettings(type, JsonParser.parseString(levelsJson).getAsJsonObject());
        HashSet<HopperFlag> flags = new HashSet<>();
        String flagsJson = result.getString("flags");

        if (flagsJson != null) {
            for (JsonElement element : JsonParser.parseString(flagsJson).getAsJsonArray()) {
                // Flag ids that findById doesn't know are dropped.
                HopperFlag flag = HopperFlag.findById(element.getAsInt());
                if (flag != null) flags.add(flag);
            }
        }

        int id = result.getInt("id");
        int x = result.getInt("x");
        int y = result.getInt("y");
        int z = result.getInt("z");
        UUID owner = UUID.fromString(result.getString("owner"));
        // valueOf throws for a status name that is not known, and that failure ends the whole
        // query.
        HopperStatus status = HopperStatus.valueOf(result.getString("status"));
        String name = result.getString("name");
        String links = result.getString("links");

        HopperImpl hopper = type.type == LoadMode.CHUNK
                ? new SuctionHopper(type, id, cache.getWorld(), x, y, z, owner, levels, flags, status, name)
                : new HopperImpl(type, id, cache.getWorld(), x, y, z, owner, levels, flags, status, name);

        // Links are read only after the hopper exists, because each link is built against it.
        if (links != null) {
            readLinks(connection, hopper, links);
        }

        return hopper;
    }

    /**
     * The links column maps world UIDs to link ids. Links in a world without a cache can't be
     * built and are left out.
     */
    private void readLinks(Connection connection, HopperImpl hopper, String json) throws SQLException {
        // The keys are world UIDs and the values are arrays of link ids.
        for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
            WorldHopperCache cache = findWorld(UUID.fromString(entry.getKey()));

            if (cache == null) {
                PluginCore.logWarning("Links of hopper " + hopper.getHopperId() + " are in a world that is not loaded: " + entry.getKey());
                continue;
            }

            Set<Integer> ids = new HashSet<>();
            entry.getValue().getAsJsonArray().forEach(element -> ids.add(element.getAsInt()));

            // All of the hopper's links in that world's table are read, and only the listed ids
            // are built. Example: listed ids [4, 7] against stored rows 4, 5 and 7 build links 4
            // and 7.
            try (PreparedStatement statement = connection.prepareStatement("SELECT * FROM " + linkTable(cache.getName()) + " WHERE hopper = ?")) {
                statement.setInt(1, hopper.getHopperId());

                try (ResultSet result = statement.executeQuery()) {
                    while (result.next()) {
                        if (ids.contains(result.getInt("id"))) {
                            readLink(hopper, cache.getWorld(), result);
                        }
                    }
                }
            }
        }
    }

    /**
     * Furnaces and brewing stands get their own link types, as at link creation. A link registers
     * itself with its hopper and chunk.
     */
    private static void readLink(HopperImpl hopper, World world, ResultSet result) throws SQLException {
        int id = result.getInt("id");
        int x = result.getInt("x");
        int y = result.getInt("y");
        int z = result.getInt("z");
        // valueOf throws for a material name that is not known, which fails the whole load.
        Material material = Material.valueOf(result.getString("type"));
        Collection<ItemStack> items = deserializeItems(result.getString("items"));
        boolean whitelist = result.getBoolean("mode");
        boolean strict = result.getBoolean("strict");
        String name = result.getString("name");
        int sort = result.getInt("sort");

        // Furnace types are checked first, then the brewing stand, and any other container becomes
        // a plain link.
        if (ContainerTypes.furnaceTypes.contains(material)) {
            new SmeltingFilter(hopper, id, world, x, y, z, material, items, whitelist, strict, name, sort);
        } else if (material == Material.BREWING_STAND) {
            new BrewingFilter(hopper, id, world, x, y, z, material, items, whitelist, strict, name, sort);
        } else {
            new HopperLink(hopper, id, world, x, y, z, material, items, whitelist, strict, name, sort);
        }
    }

    @Nullable
    private static String serializeItems(Collection<ItemStack> items) throws SQLException {
        // An empty filter is stored as NULL, and deserializeItems turns NULL back into an empty
        // set.
        if (items.isEmpty()) return null;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        try (BukkitObjectOutputStream output = new BukkitObjectOutputStream(bytes)) {
            // The count goes first, so the reader knows how many objects follow.
            output.writeInt(items.size());

            for (ItemStack item : items) {
                output.writeObject(item);
            }
        } catch (IOException e) {
            // Wrapped as SQLException so it fails through the same path as the SQL errors of the
            // task.
            throw new SQLException("Failed to write filter items.", e);
        }

        // Base64 lets the binary stream fit into the TEXT column.
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static Collection<ItemStack> deserializeItems(@Nullable String text) throws SQLException {
        // A HashSet, so equal stacks collapse into one and the order of the items is not kept.
        Collection<ItemStack> items = new HashSet<>();
        if (text == null) return items;

        try (BukkitObjectInputStream input = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
            int size = input.readInt();

            for (int i = 0; i < size; i++) {
                items.add((ItemStack) input.readObject());
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new SQLException("Failed to read filter items.", e);
        }

        return items;
    }

    @Nullable
    private WorldHopperCache findWorld(UUID uniqueId) {
        // Scans only the worlds in memory; a UID of a world that is not loaded gives null.
        for (WorldHopperCache cache : worlds.values()) {
            if (cache.getUniqueId().equals(uniqueId)) return cache;
        }

        return null;
    }

    @NotNull
    @Override
    public CompletableFuture<HopperImpl> loadHopper(final int id) {
        return query(connection -> {
            // Only the hopper tables of loaded worlds are searched, and the first world holding
            // the id wins; null when none does.
            for (WorldHopperCache cache : worlds.values()) {
                HopperImpl hopper = readHopper(connection, cache, id);
                if (hopper != null) return hopper;
            }

            return null;
        });
    }

    @Override
    public CompletableFuture<HopperImpl> loadHopper(final WorldHopperCache cache, final int id) {
        return query(connection -> readHopper(connection, cache, id));
    }

    @Nullable
    private HopperImpl readHopper(Connection connection, WorldHopperCache cache, int id) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement("SELECT * FROM " + hopperTable(cache.getName()) + " WHERE id = ?")) {
            statement.setInt(1, id);

            try (ResultSet result = statement.executeQuery()) {
                // id is the primary key, so at most one row comes back.
                return result.next() ? readHopper(connection, cache, result) : null;
            }
        }
    }

    @Override
    public CompletableFuture<Location> getHopperLocation(final int id) {
        return query(connection -> {
            // Searches the loaded worlds in the same order as loadHopper and builds a Location at
            // the block's integer coordinates.
            for (WorldHopperCache cache : worlds.values()) {
                try (PreparedStatement statement = connection.prepareStatement("SELECT x, y, z FROM " + hopperTable(cache.getName()) + " WHERE id = ?")) {
                    statement.setInt(1, id);

                    try (ResultSet result = statement.executeQuery()) {
                        if (result.next()) return new Location(cache.getWorld(), result.getInt(1), result.getInt(2), result.getInt(3));
                    }
                }
            }

            return null;
        });
    }

    @NotNull
    @Override
    public CompletableFuture<Collection<HopperPosition>> loadHoppers(final WorldHopperCache cache, final Collection<IntPair> chunks) {
        return query(connection -> {
            List<HopperPosition> positions = new ArrayList<>();

            // One prepared statement is reused for every chunk and the results are gathered in the
            // order of the chunks given.
            try (PreparedStatement statement = connection.prepareStatement("SELECT id, x, y, z, name FROM " + hopperTable(cache.getName()) + " WHERE xc = ? AND zc = ?")) {
                for (IntPair chunk : chunks) {
                    statement.setInt(1, chunk.first);
                    statement.setInt(2, chunk.second);

                    try (ResultSet result = statement.executeQuery()) {
                        while (result.next()) {
                            positions.add(HopperPosition.getOrCreate(cache.getWorld(), result.getInt("x"), result.getInt("y"), result.getInt("z"), result.getInt("id"), result.getString("name")));
                        }
                    }
                }
            }

            return positions;
        });
    }

    @Override
    public boolean isHopperStored(final World world, final int x, final int y, final int z) {
        // Worlds without tables return false without a query, which would otherwise name a table
        // that doesn't exist.
        if (!storedWorlds.containsKey(world.getUID())) return false;

        // Runs synchronously on the caller's thread.
        return querySync(connection -> {
            try (PreparedStatement statement = connection.prepareStatement("SELECT id FROM " + hopperTable(world.getName()) + " WHERE x = ? AND y = ? AND z = ?")) {
                statement.setInt(1, x);
                statement.setInt(2, y);
                statement.setInt(3, z);

                try (ResultSet result = statement.executeQuery()) {
                    return result.next();
                }
            }
        });
    }

    @NotNull
    @Override
    public CompletableFuture<Void> updateHopperStatus(Map<Integer, ? extends BlockPosition> positions, HopperStatus status) {
        return updateHoppers(positions, "status", status.name());
    }

    @NotNull
    @Override
    public CompletableFuture<Void> updateHopperOwner(Map<Integer, ? extends BlockPosition> positions, UUID owner) {
        return updateHoppers(positions, "owner", owner.toString());
    }

    private CompletableFuture<Void> updateHoppers(Map<Integer, ? extends BlockPosition> positions, String column, String value) {
        // Copied on the calling thread, so later changes to the caller's map don't reach the
        // write.
        Map<Integer, BlockPosition> copy = new HashMap<>(positions);

        return run(connection -> {
            for (Map.Entry<Integer, BlockPosition> entry : copy.entrySet()) {
                // Each entry needs its own statement because the table depends on the position's
                // world; column is concatenated into the SQL and comes only from the two callers
                // above.
                try (PreparedStatement statement = connection.prepareStatement("UPDATE " + hopperTable(entry.getValue().getWorld().getName()) + " SET " + column + " = ? WHERE id = ?")) {
                    statement.setString(1, value);
                    statement.setInt(2, entry.getKey());
                    statement.executeUpdate();
                }
            }
        });
    }

    /**
     * The source's session loses the hopper only when the hopper was in play (disabled); a removed
     * duplicate only leaves the store.
     */
    @Override
    public CompletableFuture<Void> removeHopper(final HopperImpl hopper, @Nullable UUID source, boolean disabled) {
        int id = hopper.getHopperId();

        if (disabled && source != null) {
            PlayerHoppers session = getPlayer(source);
            if (session != null) session.removeHopper(id);
        }

        // Only this world's hopper table is touched, while the hopper's links are deleted from
        // every stored world.
        return run(connection -> deleteHopperRows(connection, Collections.singletonList(hopperTable(hopper.getWorld().getName())), Collections.singletonList(id)));
    }

    @Override
    public void deleteHopper(final HopperImpl hopper) {
        // With a null source and disabled false, no session is changed.
        removeHopper(hopper, null, false);
    }

    @Override
    public void removeHopperIds(WorldHopperCache hopperCache, Collection<Integer> hoppers, @Nullable UUID source) {
        List<Integer> ids = new ArrayList<>(hoppers);
        // Unlike removeHopper, the session loses the ids whenever a source is given.
        PlayerHoppers session = source == null ? null : getPlayer(source);

        if (session != null) {
            ids.forEach(session::removeHopper);
        }

        // The future is not returned, so callers can't tell when the rows are gone.
        run(connection -> deleteHopperRows(connection, Collections.singletonList(hopperTable(hopperCache.getName())), ids));
    }

    @Override
    public void removeHopperById(final int id) {
        List<String> tables = new ArrayList<>();
        // The world is not known, so every stored world's hopper table is searched, unloaded
        // worlds included.
        storedWorlds.values().forEach(world -> tables.add(hopperTable(world)));
        run(connection -> deleteHopperRows(connection, tables, Collections.singletonList(id)));
    }

    /**
     * Deletes the hoppers with these ids from the given hopper tables, and their links from every
     * world.
     */
    private void deleteHopperRows(Connection connection, Collection<String> hopperTables, Collection<Integer> ids) throws SQLException {
        List<String> tables = new ArrayList<>();
        // Example: two hopper tables, three stored worlds and ids [5, 9] give five statements,
        // each run as a batch of two.
        hopperTables.forEach(table -> tables.add("DELETE FROM " + table + " WHERE id = ?"));
        storedWorlds.values().forEach(world -> tables.add("DELETE FROM " + linkTable(world) + " WHERE hopper = ?"));

        for (String delete : tables) {
            try (PreparedStatement statement = connection.prepareStatement(delete)) {
                for (int id : ids) {
                    statement.setInt(1, id);
                    statement.addBatch();
                }

                statement.executeBatch();
            }
        }
    }

    /**
     * The id goes back to the pool once its row is gone.
     */
    @Override
    public void deleteLink(World world, int linkId) {
        run(connection -> {
            try (PreparedStatement statement = connection.prepareStatement("DELETE FROM " + linkTable(world.getName()) + " WHERE id = ?")) {
                statement.setInt(1, linkId);
                statement.executeUpdate();
            }
        }).thenRun(() -> releaseTaskId(linkId));
    }

    @NotNull
    @Override
    public Collection<UUID> getPlayerIds() {
        // Runs synchronously and lists only the players that have a row, not every hopper owner.
        return querySync(connection -> {
            List<UUID> ids = new ArrayList<>();

            try (Statement statement = connection.createStatement(); ResultSet result = statement.executeQuery("SELECT uuid FROM " + table("players"))) {
                while (result.next()) {
                    ids.add(UUID.fromString(result.getString(1)));
                }
            }

            return ids;
        });
    }

    /**
     * A cached session is used as it is; otherwise it is read from the store.
     */
    @Override
    public CompletableFuture<PlayerHoppers> loadPlayer(UUID uniqueId) {
        PlayerHoppers session = getPlayer(uniqueId);
        if (session != null) return CompletableFuture.completedFuture(session);

        // The future completes with null for a player who has neither a row nor a hopper.
        return query(connection -> readPlayer(connection, uniqueId));
    }

    @Override
    public PlayerHoppers fetchPlayer(UUID uniqueId) {
        // Reads the store on the calling thread and ignores any cached session.
        return querySync(connection -> readPlayer(connection, uniqueId));
    }

    /**
     * The session holds the positions of the player's hoppers in the loaded worlds. Null when the
     * player has neither a record nor a hopper.
     */
    @Nullable
    private PlayerHoppers readPlayer(Connection connection, UUID uniqueId) throws SQLException {
        boolean stored;

        try (PreparedStatement statement = connection.prepareStatement("SELECT uuid FROM " + table("players") + " WHERE uuid = ?")) {
            statement.setString(1, uniqueId.toString());

            try (ResultSet result = statement.executeQuery()) {
                stored = result.next();
            }
        }

        Map<Integer, me.selsarel.upgradeablehoppers.api.framework.blockutil.impl.BlockPosition> hoppers = new HashMap<>();

        // Only worlds in memory are searched, so hoppers in unloaded worlds are missing from the
        // session.
        for (WorldHopperCache cache : worlds.values()) {
            try (PreparedStatement statement = connection.prepareStatement("SELECT id, x, y, z, name FROM " + hopperTable(cache.getName()) + " WHERE owner = ?")) {
                statement.setString(1, uniqueId.toString());

                try (ResultSet result = statement.executeQuery()) {
                    while (result.next()) {
                        int id = result.getInt("id");
                        hoppers.put(id, HopperPosition.getOrCreate(cache.getWorld(), result.getInt("x"), result.getInt("y"), result.getInt("z"), id, result.getString("name")));
                    }
                }
            }
        }

        if (!stored && hoppers.isEmpty()) return null;

        PlayerHoppers session = new PlayerHoppers(uniqueId, hoppers);
        // Marked saved because the session was built from what is stored.
        session.setSaved(true);
        return session;
    }

    @Override
    public CompletableFuture<Void> savePlayer(final PlayerHoppers session) {
        // The insert keeps any existing row untouched; the syntax is chosen by getDialect rather
        // than by the storage type.
        String insert = (getDialect() == Dialect.MYSQL ? "INSERT IGNORE INTO " : "INSERT OR IGNORE INTO ") + table("players") + " (uuid) VALUES (?)";

        return run(connection -> {
            try (PreparedStatement statement = connection.prepareStatement(insert)) {
                statement.setString(1, session.getUniqueId().toString());
                statement.executeUpdate();
            }

            // Marked saved only after the insert succeeds; a failure leaves the flag as it was.
            session.setSaved(true);
        });
    }

    @Override
    public void deletePlayer(final PlayerHoppers session) {
        // Only the row is deleted; the cached session stays.
        deletePlayerRow(session.getUniqueId());
    }

    @Override
    public void removePlayer(final UUID uniqueId) {
        // Drops the cached session as well as the row.
        players.remove(uniqueId);
        deletePlayerRow(uniqueId);
    }

    /**
     * The delete is queued and not awaited.
     */
    private void deletePlayerRow(UUID uniqueId) {
        run(connection -> {
            try (PreparedStatement statement = connection.prepareStatement("DELETE FROM " + table("players") + " WHERE uuid = ?")) {
                statement.setString(1, uniqueId.toString());
                statement.executeUpdate();
            }
        });
    }

    private String table(String name) {
        // prefix is the inherited value that readPrefix supplied.
        return SqlUtil.toTableName(prefix, name);
    }

    private String hopperTable(String world) {
        // Example: world nether gives table("nether_hoppers").
        return table(world + "_hoppers");
    }

    private String linkTable(String world) {
        return table(world + "_links");
    }

    private static String sql(String statement, String table) {
        // Every occurrence of {0} is replaced.
        return statement.replace("{0}", table);
    }

    private CompletableFuture<Void> run(SqlTask task) {
        // Wraps a task that has no result as a query that returns null, so both share the logging
        // and executor of query.
        return query(connection -> {
            task.run(connection);
            return null;
        });
    }

    /**
     * Runs on the storage executor. A failure is logged and completes the future exceptionally.
     */
    private <T> CompletableFuture<T> query(SqlQuery<T> query) {
        // querySync turns an SQLException into an IllegalStateException, so catching
        // RuntimeException covers both a closed store and SQL errors; supplyAsync then wraps the
        // rethrown exception in a CompletionException.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return querySync(query);
            } catch (RuntimeException e) {
                PluginCore.logError("Database operation failed.", e);
                throw e;
            }
        }, executor);
    }

    private <T> T querySync(SqlQuery<T> query) {
        // Checked before a connection is taken, so calls after setEnabled(false) or shutdown fail
        // at once.
        if (!enabled) {
            throw new IllegalStateException("The database is not connected.");
        }

        // The connection is closed when the query returns, which gives it back to the pool.
        try (Connection connection = getConnection()) {
            return query.run(connection);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unlike Runnable, its lambdas may throw SQLException, which querySync wraps.
     */
    private interface SqlTask {
        void run(Connection connection) throws SQLException;
    }

    /**
     * Like SqlTask but with a result; used by querySync and query.
     */
    private interface SqlQuery<T> {
        T run(Connection connection) throws SQLException;
    }
}
