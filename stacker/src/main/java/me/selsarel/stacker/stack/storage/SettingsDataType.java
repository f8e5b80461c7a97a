/*
 * Persistent data type that turns a DefaultStackSettings into a nested PersistentDataContainer
 * holding the amount as an integer, and back again, so a stack's amount can be saved on its
 * entity.
 */
package me.selsarel.stacker.stack.storage;

import me.selsarel.stacker.settings.StackSettings.DefaultStackSettings;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * Stores the stack settings as a container holding the amount under "<plugin>:amount".
 */
public class SettingsDataType implements PersistentDataType<PersistentDataContainer, DefaultStackSettings> {

  private final NamespacedKey amountKey;

  public SettingsDataType(Plugin plugin) {
    // Namespaced by the plugin, so the key reads as the plugin's lower-cased name, a colon, then
    // amount.
    amountKey = new NamespacedKey(plugin, "amount");
  }

  @Override
  public Class<PersistentDataContainer> getPrimitiveType() {
    return PersistentDataContainer.class;
  }

  @Override
  public Class<DefaultStackSettings> getComplexType() {
    return DefaultStackSettings.class;
  }

  @Override
  public PersistentDataContainer toPrimitive(DefaultStackSettings settings,
      PersistentDataAdapterContext context) {
    // The nested container comes from the adapter context, which is how this method obtains a
    // fresh empty container.
    PersistentDataContainer container = context.newPersistentDataContainer();
    container.set(amountKey, PersistentDataType.INTEGER, settings.getAmount());
    return container;
  }

  @Override
  public DefaultStackSettings fromPrimitive(PersistentDataContainer container,
      PersistentDataAdapterContext context) {
    // A container without the key reads as amount 1, like createDefault; a stored 7 gives settings
    // holding 7.
    return new DefaultStackSettings(container.getOrDefault(amountKey, PersistentDataType.INTEGER, 1));
  }
}
