/*
 * Interface for reading, setting and removing the stack kept on an entity; getStack may give null
 * where isStacked would be false.
 */
package me.selsarel.stacker.stack;

import me.selsarel.GAGFH.entity.drops.EntityAmount;

import org.bukkit.entity.Entity;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps stacks on their entities, so they survive restarts.
 */
public interface StackerServices {

  void removeStack(@NotNull EntityAmount stack);

  boolean isStacked(@NotNull Entity entity);

  @Nullable
  EntityAmount getStack(@NotNull Entity entity);

  void setStack(@NotNull EntityAmount stack);
}
