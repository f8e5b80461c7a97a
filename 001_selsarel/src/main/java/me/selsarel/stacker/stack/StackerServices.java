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

  default void onStackAdded(@NotNull EntityAmount stack) {
    setStack(stack);
  }

  default void onStackRemoved(@NotNull EntityAmount stack) {
    removeStack(stack);
  }

  @Nullable
  default EntityAmount findStack(@NotNull Entity entity) {
    return getStack(entity);
  }

  default boolean isStackable(@NotNull Entity entity) {
    return isStacked(entity);
  }
}
