/*
 * Base for storage sources that records which backend, Redis or database, each one stands for;
 * load may fail with SQLException.
 */
package me.selsarel.upgradeablehoppers.storage.base;

import java.sql.SQLException;

public abstract class Storage extends Section {
    protected final Type type;

    protected Storage(Type type) {
        this.type = type;
    }

    public final Type getType() {
        return type;
    }

    public abstract void load() throws SQLException;

    public enum Type {
        REDIS,
        DATABASE,
    }
}
