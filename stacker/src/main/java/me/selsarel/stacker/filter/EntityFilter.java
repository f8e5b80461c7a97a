/*
 * Stateless check, built once in PluginMain, that rejects invalid entities and every player.
 */
package me.selsarel.stacker.filter;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Decides which entities may stack: those still in the world, never players.
 */
public class EntityFilter {

  public boolean accepts(Entity entity) {
    return entity.isValid() && !(entity instanceof Player);
  }
}
