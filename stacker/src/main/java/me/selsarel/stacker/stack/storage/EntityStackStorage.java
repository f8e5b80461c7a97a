/*
 * Stores a stack's settings on its entity's persistent data container under the plugin-namespaced
 * key "stacked", using a custom data type. This lets a stack be detected, rebuilt, replaced or
 * cleared from the entity itself.
 */
package me.selsarel.stacker.stack.storage;

import me.selsarel.GAGFH.entity.drops.EntityAmount;
import me.selsarel.stacker.settings.StackSettings.DefaultStackSettings;
import me.selsarel.stacker.stack.StackerServices;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EntityStackStorage implements StackerServices {

  private final SettingsDataType dataType;
  private final NamespacedKey stackedKey;

  public EntityStackStorage(Plugin plugin) {
    dataType = new SettingsDataType(plugin);
    stackedKey = new NamespacedKey(plugin, "stacked");
  }

  @Override
  public void removeStack(@NotNull EntityAmount stack) {
    stack.getEntity().getPersistentDataContainer().remove(stackedKey);
  }

  @Override
  public boolean isStacked(@NotNull Entity entity) {
    // has() also requires the stored value to match dataType.
    return entity.getPersistentDataContainer().has(stackedKey, dataType);
  }

  @Nullable
  @Override
  public EntityAmount getStack(@NotNull Entity entity) {
    DefaultStackSettings settings =
        entity.getPersistentDataContainer().get(stackedKey, dataType);

    // An entity with no stored value yields null settings, which is passed on to
    // EntityAmount.create unchanged.
    return EntityAmount.create(entity, settings);
  }

  @Override
  public void setStack(@NotNull EntityAmount stack) {
    // Overwrites any value previously stored under the key.
    stack.getEntity().getPersistentDataContainer()
        .set(stackedKey, dataType, stack.getSettings());
  }
}
