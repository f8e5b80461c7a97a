/*
 * Stack as returned by StackingApi.getStack, giving its entity, amount and location and a way to
 * remove it.
 */
package me.selsarel.stacker.api.entity;

import me.selsarel.stacker.api.AmountInterface;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.jetbrains.annotations.NotNull;

/**
 * A stacked entity as other plugins see it.
 */
public interface AmountView extends AmountInterface {

  @NotNull
  Entity getEntity();

  void remove(boolean removeEntity);

  Location getLocation();
}
