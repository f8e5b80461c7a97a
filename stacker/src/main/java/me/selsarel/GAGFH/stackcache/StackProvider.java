/*
 * Provides the stacking API that places a requested count of items or entities into stacks near a
 * location. Each call first tries the stack cached for that block position, then searches a box
 * around the location for a tracked stack with room. Failing that, it adopts an untracked
 * neighbour as the base of a new stack. If none exists, it can spawn one at a location supplied by
 * the caller's callable. New spawns are reported to the registered listeners and the per-call
 * consumer. The return value is the count that could not be placed, so 0 means everything was
 * stacked.
 */
package me.selsarel.GAGFH.stackcache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import me.selsarel.stacker.PluginMain;
import me.selsarel.stacker.api.StackingApi;
import me.selsarel.stacker.api.config.StackConfig;
import me.selsarel.stacker.api.entity.AmountView;
import me.selsarel.stacker.settings.StackSettings;
import me.selsarel.stacker.spawn.EntitySpawner;
import me.selsarel.GAGFH.entity.drops.EntityAmount;
import me.selsarel.GAGFH.entity.drops.ItemAmount;
import me.selsarel.upgradeablehoppers.api.framework.blockutil.impl.BlockPosition;
import me.selsarel.upgradeablehoppers.api.framework.utils.Checks;
import me.selsarel.upgradeablehoppers.core.PluginCore;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StackProvider implements StackingApi {

    /**
     * These defaults are used as half-sizes of the search box, so the box reaches 8 blocks each
     * way horizontally and 12 each way vertically.
     */
    private static final int ITEM_RADIUS = 8;
    private static final int ITEM_HEIGHT = 12;
    private static final int ENTITY_RADIUS = 8;
    private static final int ENTITY_HEIGHT = 12;
    /**
     * Remembers the last stack used per block position so repeated calls at the same spot skip the
     * area search.
     */
    private final StackCache stackCache;
    private final WorldStackManager worldStacks;
    /**
     * Every listener is called once for each item or entity this provider spawns, before the
     * per-call consumer.
     */
    private final Collection<Consumer<Entity>> listeners = new ArrayList<>();
    // true while this provider drops an item itself
    public static boolean itemDropping = false;

    public StackProvider(@NotNull Plugin plugin, @NotNull WorldStackManager manager) {
        this.worldStacks = manager;
        this.stackCache = new StackCache(plugin, 300);
    }

    @Override
    public void addListener(@NotNull Consumer<@NotNull Entity> consumer) {
        Checks.requireNonNull(consumer, "consumer");
        listeners.add(consumer);
    }

    @Override
    @NotNull
    public StackConfig getConfig() {
        return PluginMain.getInstance().getEntitySettings();
    }

    @Override
    public int stackEntities(@NotNull Location location, @NotNull EntityType type, int amount, @Nullable Callable<@Nullable Location> callable) {
        // Delegates with the default box size and a consumer that ignores the spawned entity.
        return this.stackEntities(location, type, amount, callable, ENTITY_RADIUS, ENTITY_HEIGHT, (entity) -> {
        });
    }

    @Override
    public int stackItems(@NotNull Location location, @NotNull ItemStack item, int amount, @Nullable Callable<@Nullable Location> callable) {
        return this.stackItems(location, item, amount, callable, ITEM_RADIUS, ITEM_HEIGHT, (entity) -> {
        });
    }

    @Override
    public int stackItems(@NotNull Location location, @NotNull ItemStack item, int itemAmount, @Nullable Callable<@Nullable Location> callable, int radius, int height, @NotNull Consumer<Item> consumer) {
        // The cache key is the block position, so calls anywhere within the same block share one
        // cached stack.
        BlockPosition position = me.selsarel.upgradeablehoppers.api.framework.blockutil.BlockPosition.of(location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
        EntityAmount stack = this.stackCache.getCached(position);
        // The cached stack is kept only if it is an item stack, still a dropped item, and strictly
        // closer than radius; at radius 8, a distance of exactly 8 discards it.
        if (stack != null && stack instanceof ItemAmount) {
            if (stack.getEntity().getType() != EntityType.DROPPED_ITEM || stack.getDistance(position) >= radius) {
                stack = null;
            }
        } else {
            stack = null;
        }

        int toAdd = itemAmount;
        Collection<Entity> nearby = null;

        // Each round's update feeds the remaining count to the current stack and keeps what did
        // not fit; the body replaces the stack only when it is missing or no longer matches the
        // item.
        for (; toAdd > 0; toAdd = EntityAmount.addToStack(stack, toAdd)) {
            if (stack == null || !((ItemAmount) stack).matches(item)) {
                Item sample = null;
                stack = null;
                // Nearby similar items are fetched at most once per call; items spawned here are
                // appended so later rounds can see them.
                if (nearby == null) {
                    // Only dropped items whose stack is similar to the requested item are
                    // collected.
                    nearby = location.getWorld().getNearbyEntities(location, radius, height, radius, (entity) -> entity.getType() == EntityType.DROPPED_ITEM && ItemAmount.isSimilar(((Item) entity).getItemStack(), item));
                }

                for (Entity entity : nearby) {
                    this.worldStacks.getStack(entity, false);
                    // Passing true also registers a stack found in storage with the world
                    // registry, so the later lookups return the same object.
                    ItemAmount rawStack = (ItemAmount) this.worldStacks.getStack(entity, true);
                    if (rawStack == null) {
                        // When several similar items are untracked, the last one seen becomes the
                        // sample for a new stack.
                        sample = (Item) entity;
                    } else if (rawStack.matches(item)) {
                        stack = rawStack;
                        break;
                    }
                }

                if (stack == null) {
                    if (sample == null) {
                        // With neither a matching stack nor a sample, nothing can be placed unless
                        // the caller supplies a spawn location.
                        if (callable == null) {
                            return toAdd;
                        }

                        Location spawn;
                        try {
                            spawn = callable.call();
                        } catch (Exception e) {
                            PluginCore.log("3rd party plugin encountered error at retrieving spawn loc.", e);
                            return toAdd;
                        }

                        if (spawn == null) {
                            return toAdd;
                        }

                        // Only one item is dropped; the rest of the count is carried by the stack
                        // built on it, not by the item entity.
                        ItemStack drop = item.clone();
                        drop.setAmount(1);
                        // itemDropping reads true only for the duration of the dropItem call.
                        itemDropping = true;
                        Item dropped = spawn.getWorld().dropItem(spawn, drop);
                        itemDropping = false;
                        this.listeners.forEach((c) -> c.accept(dropped));
                        consumer.accept(dropped);
                        --toAdd;
                        nearby.add(dropped);
                        sample = dropped;
                    }

                    stack = new ItemAmount(sample);
                    // The sample's extra items count toward the stack: a sample holding 3 items
                    // with 5 left to add passes 7 to addToStack.
                    toAdd = EntityAmount.addToStack(stack, sample.getItemStack().getAmount() - 1 + toAdd);
                    // Registered once it holds more than one, so later lookups share this object.
                    this.worldStacks.addStack(stack);
                }

                // The cache now points at the chosen stack, so the next call at this block tries
                // it first.
                this.stackCache.putCached(position, stack);
            }
        }

        return toAdd;
    }

    @Override
    public AmountView getStack(Entity entity) {
        return this.worldStacks.getStack(entity, false);
    }

    @Override
    public int stackEntities(@NotNull Location location, @NotNull EntityType type, int amount, @Nullable Callable<@Nullable Location> callable, int radius, int height, @NotNull Consumer<Entity> consumer) {
        BlockPosition position = me.selsarel.upgradeablehoppers.api.framework.blockutil.BlockPosition.of(location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
        EntityAmount stack = this.stackCache.getCached(position);
        // A cached stack survives only if its entity has the requested type and it is strictly
        // closer than radius; otherwise the area search runs.
        if (stack == null || stack.getEntity().getType() == type && !(stack.getDistance(position) >= radius)) {
        } else {
            stack = null;
        }

        int toAdd = amount;
        Collection<Entity> nearby = null;

        for (; toAdd > 0; toAdd = EntityAmount.addToStack(stack, toAdd)) {
            // Entity stacks are replaced when they have no space left, whereas item stacks are
            // replaced when they stop matching.
            if (stack == null || !stack.hasSpace()) {
                Entity sample = null;
                stack = null;
                if (nearby == null) {
                    nearby = location.getWorld().getNearbyEntities(location, radius, height, radius, (entity) -> entity.getType() == type);
                }

                for (Entity entity : nearby) {
                    EntityAmount rawStack = this.worldStacks.getStack(entity, true);
                    if (rawStack == null) {
                        sample = entity;
                    } else if (rawStack.hasSpace()) {
                        stack = rawStack;
                        break;
                    }
                }

                if (stack == null) {
                    // Unlike stackItems, a missing callable ends the call here even when an
                    // untracked neighbour was found as a sample.
                    if (callable == null) {
                        return toAdd;
                    }

                    if (sample == null) {
                        Location spawn;
                        try {
                            spawn = callable.call();
                        } catch (Exception e) {
                            PluginCore.log("3rd party plugin encountered error at retrieving spawn loc.", e);
                            return toAdd;
                        }

                        if (spawn == null) {
                            return toAdd;
                        }

                        // The spawn uses the CUSTOM reason; a null result from the spawner ends
                        // the call with the count still pending.
                        Entity entity = EntitySpawner.spawnEntityWithReason(type, spawn, CreatureSpawnEvent.SpawnReason.CUSTOM);
                        if (entity == null) {
                            return toAdd;
                        }

                        this.listeners.forEach((c) -> c.accept(entity));
                        consumer.accept(entity);
                        --toAdd;
                        nearby.add(entity);
                        sample = entity;
                    }

                    // The new stack uses default settings, and the rest of the count is added to
                    // it right away.
                    stack = EntityAmount.create(sample, StackSettings.DefaultStackSettings.createDefault());
                    toAdd = EntityAmount.addToStack(stack, toAdd);
                    this.worldStacks.addStack(stack);
                }

                this.stackCache.putCached(position, stack);
            }
        }

        // Returns what could not be placed, 0 when every unit found a stack.
        return toAdd;
    }
}
