/*
 * Loads one language's chat messages from YAML into a key-to-message map and picks the language
 * for each command sender. The static load saves the bundled English file, then builds a language
 * set whose entries are MessageManager instances. forSender looks up the sender's client locale in
 * that set and wraps the chosen manager in a MessageRegistry. The plugin reference is static and
 * set by setup, so setup or the static load must run before any instance load. The loaded set
 * stays until unload clears it, after which every registry gets no language.
 */
package me.selsarel.upgradeablehoppers.core.language;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.language.messages.ChatMessage;
import me.selsarel.upgradeablehoppers.core.language.messages.TextMessage;
import me.selsarel.upgradeablehoppers.core.language.type.MessageType;
import me.selsarel.upgradeablehoppers.core.message.Message;
import me.selsarel.upgradeablehoppers.core.message.MessageRegistry;
import me.selsarel.upgradeablehoppers.core.util.TextKit;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

/**
 * The chat messages of one language, read from "<plugin>-chat-<language>.yml" (or
 * "<language>.yml") in the language folder. A text is a chat message; a section with "text" may
 * also give "type" (CHAT or ACTIONBAR) and "enabled".
 */
public class MessageManager extends LanguageBase {
    private static Plugin plugin;
    @Nullable
    private static LanguageSet loaded;

    private final String language;
    /**
     * Concurrent map, so lookups from other threads can run while load clears and refills it.
     */
    private final Map<String, Message> messages = new ConcurrentHashMap<>();
    @Nullable
    private String[] keys;

    public MessageManager(Locale locale, String language) {
        super(locale);
        this.language = language;
    }

    /**
     * Saves the bundled English file into the language folder when it is not there yet.
     */
    public static void setup(Plugin plugin) {
        MessageManager.plugin = plugin;
        String resource = "Language/" + TextKit.toLowerCase(plugin.getName()) + "-chat-en.yml";
        // Nothing is copied when the jar holds no such resource, and a file that already exists is
        // left as it is.
        if (!new File(plugin.getDataFolder(), resource).exists() && plugin.getResource(resource) != null) {
            plugin.saveResource(resource, false);
        }
    }

    public static void load(Plugin plugin, String language, @Nullable String[] keys) {
        setup(plugin);
        // The factory creates one MessageManager per language code, which the cast in forSender
        // relies on.
        loaded = loadLanguages(MessageChannel.CHAT, plugin, getLanguageFolder(plugin), language, keys, code -> new MessageManager(parseLocale(code), code));
    }

    @Nullable
    public static LanguageSet getLoaded() {
        return loaded;
    }

    public static void unload() {
        loaded = null;
    }

    public static MessageRegistry forPlayer(@Nullable Player player) {
        return forSender(player);
    }

    /**
     * A player gets the language of the client's locale when it is loaded, everybody else the
     * default language.
     */
    public static MessageRegistry forSender(@Nullable CommandSender sender) {
        LanguageSet set = loaded;
        if (set == null) {
            return new MessageRegistry(sender, null);
        }

        LanguageBase language = null;
        if (sender instanceof Player) {
            // Example: a client locale "de_DE" is lower-cased to "de_de" and tried as is, then as
            // "de"; if neither is loaded, the default language is used.
            String locale = TextKit.toLowerCase(((Player) sender).getLocale());
            language = set.languages.get(locale);
            if (language == null) {
                language = set.languages.get(locale.split("_")[0]);
            }
        }

        if (language == null) {
            language = set.defaultLanguage;
        }

        return new MessageRegistry(sender, (MessageManager) language);
    }

    public void setKeys(@Nullable String[] keys) {
        this.keys = keys;
    }

    @Nullable
    public Message getMessage(String key) {
        return this.messages.get(key);
    }

    /**
     * Without a file for this language the bundled English messages are used.
     */
    public void load() {
        String lowerName = TextKit.toLowerCase(plugin.getName());
        File folder = new File(getLanguageFolder(plugin));
        File file = new File(folder, lowerName + "-chat-" + this.language + ".yml");
        if (!file.exists()) {
            file = new File(folder, this.language + ".yml");
        }

        YamlConfiguration config;
        if (file.exists()) {
            config = YamlConfiguration.loadConfiguration(file);
        } else {
            InputStream in = plugin.getResource("Language/" + lowerName + "-chat-en.yml");
            // Without the bundled resource the config is empty, so the map ends up empty.
            config = in == null ? new YamlConfiguration() : YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        }

        // Cleared first so keys dropped from the file do not survive a reload.
        this.messages.clear();
        // Deep keys are walked; a section's own key must come before its children's keys for the
        // child check below to work.
        for (String key : config.getKeys(true)) {
            if (config.isConfigurationSection(key)) {
                ConfigurationSection section = config.getConfigurationSection(key);
                if (section.contains("text")) {
                    boolean enabled = section.getBoolean("enabled", true);
                    String text = TextKit.colorize(section.getString("text", ""));
                    // Any type other than ACTIONBAR, in any case, gives a chat message; action bar
                    // messages are built as plain TextMessage.
                    boolean actionBar = MessageType.ACTIONBAR.name().equalsIgnoreCase(section.getString("type", MessageType.CHAT.name()));
                    put(key, actionBar ? new TextMessage(enabled, text) : new ChatMessage(enabled, text));
                }
            } else if (config.get(key) instanceof String && !this.messages.containsKey(key.substring(0, Math.max(0, key.lastIndexOf('.'))))) {
                put(key, new ChatMessage(true, TextKit.colorize(config.getString(key))));
            }
        }

        // Keys only report missing messages as warnings; nothing is filled in for them.
        if (this.keys != null) {
            for (String key : this.keys) {
                if (!this.messages.containsKey(key)) {
                    PluginCore.logWarning("Missing message " + key + " in language " + this.language);
                }
            }
        }
    }

    /**
     * Texts with "%" may hold outside placeholders, which differ per receiver.
     */
    private void put(String key, Message message) {
        // Example: a text holding "%player%" is marked for formatting per receiver; one without
        // "%" is not.
        message.setFormatPerReceiver(message.containsText("%"));
        this.messages.put(key, message);
    }
}
