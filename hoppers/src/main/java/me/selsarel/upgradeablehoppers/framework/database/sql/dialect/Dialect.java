/*
 * Lists the two SQL flavours a storage can use, MySQL and SQLite.
 */
package me.selsarel.upgradeablehoppers.framework.database.sql.dialect;

/**
 * The SQL flavour of a storage.
 */
public enum Dialect {
    MYSQL,
    SQLITE
}
