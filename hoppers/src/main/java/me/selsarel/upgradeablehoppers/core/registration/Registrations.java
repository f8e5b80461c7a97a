/*
 * Keeps a static list of commands with their fallback prefixes, lower-cased when added. reload
 * walks that list and puts back into the server's command map any command object that is no longer
 * among its values. Entry.unregister does the reverse for one command.
 */
package me.selsarel.upgradeablehoppers.core.registration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;

/**
 * The commands this plugin registered with the server.
 */
public final class Registrations {

    /**
     * A copy-on-write list, so reload can iterate while another thread adds an entry. getEntries
     * hands out this live list, not a copy.
     */
    private static final List<Entry> entries = new CopyOnWriteArrayList<>();

    private Registrations() {
    }

    public static void add(Command command, String fallbackPrefix) {
        entries.add(new Entry(command, fallbackPrefix.toLowerCase()));
    }

    public static List<Entry> getEntries() {
        return entries;
    }

    public static CommandMap getCommandMap() {
        return Bukkit.getCommandMap();
    }

    /**
     * Registers again the commands that were taken out of the command map.
     */
    public static void reload() {
        CommandMap map = getCommandMap();
        entries.forEach(entry -> entry.register(map));
    }

    public static class Entry {

        private final Command command;
        private final String fallbackPrefix;

        Entry(Command command, String fallbackPrefix) {
            this.command = command;
            this.fallbackPrefix = fallbackPrefix;
        }

        void register(CommandMap map) {
            // Skips a command still present under any label, so reload only restores the ones that
            // were taken out.
            if (!map.getKnownCommands().containsValue(command)) {
                map.register(fallbackPrefix, command);
            }
        }

        /**
         * Removes every label of the command from the map.
         */
        public void unregister(CommandMap map) throws IllegalAccessException, NoSuchFieldException {
            // Every alias and prefixed label pointing to this exact object is dropped before
            // command.unregister detaches the command itself.
            map.getKnownCommands().values().removeIf(known -> known == command);
            command.unregister(map);
        }
    }
}
