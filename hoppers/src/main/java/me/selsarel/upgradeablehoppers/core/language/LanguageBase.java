/*
 * Wraps a Locale and loads language objects for one channel, chat or GUI, from a plugin's Language
 * folder. loadLanguages turns each matching file name into a language code and asks the supplied
 * factory for an object. It registers each object through LanguageSet, which keys it by lowercased
 * locale and loads it. A default entry is then chosen, and each language is also registered under
 * its bare language code.
 */
package me.selsarel.upgradeablehoppers.core.language;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.util.TextKit;
import me.selsarel.upgradeablehoppers.core.gui.language.ReloadableLanguage;
import me.selsarel.upgradeablehoppers.api.framework.utils.StringUtils;

import org.bukkit.plugin.Plugin;

public class LanguageBase {
    protected final Locale locale;

    public LanguageBase(Locale locale) {
        this.locale = locale;
    }

    /**
     * Underscores become hyphens, so "en_US" parses as the tag "en-US". A null input throws
     * NullPointerException, which only the outer catch handles, so the result is the JVM default
     * locale.
     */
    protected static Locale parseLocale(String input) {
        Locale locale;

        try {
            try {
                // parse as a language tag; "en_US" is written "en-US" in a tag
                locale = Locale.forLanguageTag(input.replace('_', '-'));
            } catch (IllegalArgumentException e) {
                // use the input as plain language code
                locale = new Locale.Builder().setLanguage(input).build();
            }
        } catch (Throwable t) {
            // fallback
            locale = Locale.getDefault();
        }

        return locale;
    }

    public Locale getLocale() {
        return locale;
    }

    public static class LanguageSet {
        public final Map<String, LanguageBase> languages = new HashMap<>();
        public LanguageBase defaultLanguage;

        public void addLanguage(LanguageBase languageBase) {
            // Keyed by the lowercased Locale string, e.g. en_US is stored as "en_us"; a later
            // language with the same key replaces the earlier one.
            languages.put(TextKit.toLowerCase(languageBase.getLocale().toString()), languageBase);

            // Each language is loaded as it is added; ReloadableLanguage instances also get a
            // reload scheduled through PluginCore.
            if (languageBase instanceof MessageManager) {
                ((MessageManager) languageBase).load();
            } else if (languageBase instanceof ReloadableLanguage) {
                ReloadableLanguage reloadable = (ReloadableLanguage) languageBase;
                reloadable.load();
                PluginCore.scheduleRun(reloadable::reload, true);
            }
        }
    }

    public enum MessageChannel {
        CHAT,
        GUI
    }

    protected static String getLanguageFolder(Plugin plugin) {
        return plugin.getDataFolder().getAbsolutePath() + File.separator + "Language";
    }

    protected static LanguageSet loadLanguages(MessageChannel channel, Plugin plugin, String languageFolderPath, String settingsDefaultLanguage, String[] keys, Function<String, LanguageBase> supplier) {
        LanguageSet languageSet = new LanguageSet();

        String[] languageFiles;
        // go through each language file
        File languageFolder = new File(languageFolderPath);
        if (languageFolder.exists() && languageFolder.isDirectory() && (languageFiles = languageFolder.list()) != null) {
            // With a plugin named Hoppers, "hoppers-chat-en_US.yml" becomes "en_US" and
            // "hoppers-gui-de_gui-bedrock.yml" becomes "de", because "_gui-bedrock" is listed
            // before "_gui" and replaceEach prefers the earlier entry at the same position.
            String lowerCaseName = StringUtils.toLowerCase(plugin.getName()) + "-";

            // each entry in this array will be replaced by its respective entry in the seconds array of apache StringUtils.replaceEach(String, String[], String[])
            String[] replace = new String[]{lowerCaseName + "chat-", lowerCaseName + "gui-", "_gui-bedrock", "_gui", ".yml"};

            String[] replaceTo = new String[]{"", "", "", "", ""};

            for (String file : languageFiles) {
                // only files of the requested channel
                if (channel == MessageChannel.CHAT ? !file.contains("_gui") : file.contains("_gui")) {
                    String language = org.apache.commons.lang.StringUtils.replaceEach(file, replace, replaceTo);
                    LanguageBase languageBase = supplier.apply(language);

                    if (languageBase != null) {
                        if (languageBase instanceof MessageManager) {
                            ((MessageManager) languageBase).setKeys(keys);
                        }

                        if (settingsDefaultLanguage.equalsIgnoreCase(language)) {
                            languageSet.defaultLanguage = languageBase;
                        }

                        languageSet.addLanguage(languageBase);
                    }
                }
            }
        }

        // Reached when the folder is missing or no file produced a language. This path does not
        // set defaultLanguage, so the block below picks the single entry.
        if (languageSet.languages.isEmpty()) {
            // use the default language from the settings
            LanguageBase languageBase = supplier.apply(settingsDefaultLanguage);

            if (languageBase != null) {
                // For chat, the supplier must return a MessageManager here, or the cast fails.
                if (channel == MessageChannel.CHAT) {
                    ((MessageManager) languageBase).setKeys(keys);
                }

                languageSet.addLanguage(languageBase);
            }
        }

        // check if a default is set, if not use the first loaded language
        if (languageSet.defaultLanguage == null) {
            if (languageSet.languages.size() > 0) {
                // Takes whichever value the HashMap iterator yields first, which is not tied to
                // load order when several languages exist.
                languageSet.defaultLanguage = languageSet.languages.values().iterator().next();
            } else {
                PluginCore.logError("No default language loaded.", null);
            }
        }

        if (languageSet.languages.size() > 0) {
            // convert extended language tags to basic ones
            List<LanguageBase> languageList = new ArrayList<>(languageSet.languages.values());

            for (LanguageBase languageBase : languageList) {
                // E.g. de_DE splits to "de" and is also stored under "de" unless that key exists;
                // among regional variants sharing a code, the first one met in the copy claims it.
                String[] localeParts = languageBase.getLocale().toString().split("_");

                Locale desiredLocale;
                try {
                    desiredLocale = Locale.forLanguageTag(localeParts[0]);
                } catch (Throwable t) {
                    continue;
                }

                String key = StringUtils.toLowerCase(desiredLocale.toString());

                if (!languageSet.languages.containsKey(key)) {
                    // also register the language under its basic language tag
                    languageSet.languages.put(key, languageBase);
                }
            }
        }

        return languageSet;
    }
}
