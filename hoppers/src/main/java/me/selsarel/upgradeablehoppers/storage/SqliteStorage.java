/*
 * SQLite backend for SqlStorage, keeping all data in one database.db file inside the plugin data
 * folder.
 */
package me.selsarel.upgradeablehoppers.storage;

import java.io.File;

import me.selsarel.upgradeablehoppers.framework.database.sql.dialect.Dialect;

import org.jetbrains.annotations.NotNull;

public class SqliteStorage extends SqlStorage {

    public SqliteStorage() {
        // The same two upserts as the MySQL backend, written with SQLite's ON CONFLICT(id) DO
        // UPDATE and the excluded row, so the same columns are overwritten on a repeated id.
        super(StorageType.SQLITE, 1007, "INSERT INTO {0} (id, type, owner, x, y, z, xc, zc, levels, links, flags, status, name) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ON CONFLICT(id) DO UPDATE SET levels = excluded.levels, links = excluded.links, status = excluded.status, name = excluded.name, flags = excluded.flags;", "INSERT INTO {0} (id, hopper, x, y, z, type, mode, items, strict, name, sort)VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ON CONFLICT(id) DO UPDATE SET mode = excluded.mode, items = excluded.items, strict = excluded.strict, name = excluded.name, sort = excluded.sort;");
    }

    @Override
    public @NotNull Dialect getDialect() {
        return Dialect.SQLITE;
    }

    @Override
    protected String getJdbcUrl() {
        // File.separator keeps the path to the database file correct on both Windows and Unix
        // hosts.
        return "jdbc:sqlite:" + dataFolder + File.separator + "database.db";
    }
}
