/*
 * Runs a GuiFile's patch and rethrows any IOException unchecked, with the file name in the
 * message, so callers need no try block.
 */
package me.selsarel.upgradeablehoppers.core.gui.config;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Brings the GUI files in the data folder up to date with the shipped ones.
 */
public final class GuiPatcher {

    private GuiPatcher() {
    }

    public static void apply(GuiFile file) {
        try {
            file.patch();
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to patch " + file.getName(), e);
        }
    }
}
