/*
 * Finds out the running server flavour by probing for a class each flavour ships. It tries Folia,
 * then MultiPaper, then Paper, and falls back to Spigot.
 */
package me.selsarel.upgradeablehoppers.impl.platform;

/**
 * The running server flavour. detect() probes for each flavour's own classes, the most specific
 * fork first.
 */
public enum ServerType {
    PAPER,
    SPIGOT,
    FOLIA,
    MULTIPAPER;

    public static ServerType detect() {
        if (hasClass("io.papermc.paper.threadedregions.RegionizedServer")) {
            return FOLIA;
        }

        if (hasClass("puregero.multipaper.MultiPaper")) {
            return MULTIPAPER;
        }

        // The Paper adapter needs the Paper API, so its presence decides.
        if (hasClass("com.destroystokyo.paper.event.server.AsyncTabCompleteEvent")) {
            return PAPER;
        }

        return SPIGOT;
    }

    private static boolean hasClass(String name) {
        try {
            // Class.forName also initialises the class it finds. Only a ClassNotFoundException
            // counts as absent; other errors are passed on.
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
