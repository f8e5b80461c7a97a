/*
 * A stored object that names the table it is kept in.
 */
package me.selsarel.upgradeablehoppers.api.framework.holder;

import org.jetbrains.annotations.NotNull;

/**
 * An object stored in its own table.
 */
public interface SQLNameable {

    @NotNull
    String getTableName();
}
