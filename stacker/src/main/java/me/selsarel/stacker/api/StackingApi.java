/*
 * Interface for adding an amount of mobs or items to stacks around a location. In the tests, a
 * location callable lets the leftover go to a newly spawned entity, and with a null callable
 * nothing is placed.
 */
package me.selsarel.stacker.api;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

import me.selsarel.stacker.api.config.StackConfig;
import me.selsarel.stacker.api.entity.AmountView;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds mobs and items to nearby stacks. The stack methods return the amount that could not be
 * placed.
 */
public interface StackingApi {

  /**
   * The consumer is given each entity the API spawns; StackProviderTest collects new drops this
   * way.
   */
  void addListener(@NotNull Consumer<@NotNull Entity> consumer);

  @NotNull
  StackConfig getConfig();

  /**
   * StackProviderTest gets all 200 back from this with a null callable, though a zombie stands 3
   * blocks away.
   */
  int stackEntities(@NotNull Location location, @NotNull EntityType type, int amount,
      @Nullable Callable<@Nullable Location> callable);

  int stackEntities(@NotNull Location location, @NotNull EntityType type, int amount,
      @Nullable Callable<@Nullable Location> callable, int radius, int height,
      @NotNull Consumer<Entity> consumer);

  int stackItems(@NotNull Location location, @NotNull ItemStack item, int amount,
      @Nullable Callable<@Nullable Location> callable);

  int stackItems(@NotNull Location location, @NotNull ItemStack item, int amount,
      @Nullable Callable<@Nullable Location> callable, int radius, int height,
      @NotNull Consumer<Item> consumer);

  /**
   * May give null for an entity without a stack, which StackerServerTest.amountOf reads as 0.
   */
  AmountView getStack(Entity entity);
}
