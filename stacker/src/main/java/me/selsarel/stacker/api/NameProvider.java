/*
 * Single-method interface that PluginMain fills with a lambda returning null, so every stack keeps
 * its default name.
 */
package me.selsarel.stacker.api;

import me.selsarel.GAGFH.entity.drops.EntityAmount;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the name shown above a stack; null keeps the default "Type Nx" name.
 */
public interface NameProvider {

  @Nullable
  String getName(@NotNull EntityAmount stack);
}
