/*
 * Starts an import as a future; run fires it and drops the future without waiting.
 */
package me.selsarel.upgradeablehoppers.core.importer;

import java.util.concurrent.CompletableFuture;

/**
 * A data import from another plugin, run in the background.
 */
public interface Importer {

    CompletableFuture<Void> importAsync();

    default void run() {
        importAsync();
    }
}
