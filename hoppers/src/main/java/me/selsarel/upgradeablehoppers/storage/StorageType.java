/*
 * Lists the two SQL backends: a MySQL server or an SQLite file.
 */
package me.selsarel.upgradeablehoppers.storage;

/**
 * The backend kind of a SqlStorage.
 */
public enum StorageType {
    MYSQL,
    SQLITE
}
