/*
 * Configuration file for entity stacking, loaded through the config core as soon as it is
 * constructed. Stacking and AI-removal questions are answered from boolean keys. The AI blacklist
 * is parsed into a set of entity types and cached, and shouldRemoveAi reads that cached set rather
 * than the raw strings.
 */
package me.selsarel.stacker.settings;

import com.google.common.collect.ImmutableMap;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import me.selsarel.stacker.api.config.StackConfig;
import me.selsarel.upgradeablehoppers.core.config.ConfigFile;
import me.selsarel.upgradeablehoppers.core.config.LoadPriority;
import me.selsarel.upgradeablehoppers.core.util.TextKit;

import org.bukkit.entity.EntityType;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public class EntityStackSettings extends ConfigFile implements StackConfig {

  public EntityStackSettings(Plugin plugin, String name, String resourceName) {
    super(plugin, plugin.getDataFolder().getAbsolutePath(), name, resourceName);

    // Because load() runs in the constructor, the settings can be read as soon as the object
    // exists.
    load();
  }

  @Override
  public LoadPriority getLoadPriority() {
    return LoadPriority.NORMAL;
  }

  @Override
  public void addDefaults(ImmutableMap.Builder<String, Object> builder) {

  }

  @Override
  public boolean isStackingEnabled() {
    return getBoolean("entity.stacking.enabled");
  }

  public final boolean isAiPushingRemoved() {
    return getBoolean("entity.remove-ai.pushing");
  }

  @Override
  public boolean shouldRemoveAi(@NotNull EntityType type) {
    // AI is removed only when the feature is on and the type is not blacklisted. The && skips the
    // cache lookup entirely when the feature is off.
    return getBoolean("entity.remove-ai.enabled")
        && !getCached("entity.remove-ai.blacklist").contains(type);
  }

  // Registers a loader that parses the configured AI blacklist into entity types.
  @Override
  protected void loadAiBlacklist(boolean first) {
    registerLoader("ai-blacklist", () -> {
      Set<EntityType> types = new HashSet<>();

      for (String str : getStrings("entity.remove-ai.blacklist")) {
        try {
          // Each configured name is converted to enum form before valueOf. An unknown name is
          // logged and skipped, so one bad entry does not discard the rest.
          EntityType type = EntityType.valueOf(TextKit
              .toEnumName(str));
          types.add(type);
        } catch (IllegalArgumentException e) {
          log(Level.WARNING, "Invalid entity type: " + str);
        }
      }

      // The complete parsed set replaces the cached value in one step.
      setCached("entity.remove-ai.blacklist", types);
    });
  }
}
