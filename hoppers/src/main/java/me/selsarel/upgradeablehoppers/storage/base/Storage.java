package me.selsarel.upgradeablehoppers.storage.base;

import java.sql.SQLException;

public abstract class Storage extends Section {
    /**
     * Backend type; sections taken from this storage keep the same value.
     */
    protected final Type handler;

    protected Storage(Type type) {
        this.handler = type;
    }

    public final Type getHandler() {
        return handler;
    }

    public abstract void load() throws SQLException;

    public enum Type {
        REDIS,
        DATABASE,
    }
}
