/*
 * Read-only settings view; PluginMainTest shows getConfig returns the plugin's
 * EntityStackSettings.
 */
package me.selsarel.stacker.api.config;

import org.bukkit.entity.EntityType;
import org.jetbrains.annotations.NotNull;

/**
 * The stacker settings as other plugins see them.
 */
public interface StackConfig {

  boolean isStackingEnabled();

  boolean shouldRemoveAi(@NotNull EntityType type);
}
