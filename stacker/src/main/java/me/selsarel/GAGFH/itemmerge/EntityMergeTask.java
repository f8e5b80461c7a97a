/*
 * Periodically merges nearby stacks of the same entity type in every world the stack manager has
 * registered. Each run gathers living entities and dropped items per world, then, off the calling
 * thread, removes the ones the entity filter rejects, buckets the rest by type and merges each
 * bucket. Within a bucket, each surviving entity in turn absorbs close neighbours until its stack
 * is full. A neighbour that is taken whole is deleted, and one taken in part is shrunk.
 */
package me.selsarel.GAGFH.itemmerge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import me.selsarel.stacker.PluginMain;
import me.selsarel.GAGFH.entity.drops.EntityAmount;
import me.selsarel.GAGFH.entity.drops.ItemAmount;
import me.selsarel.stacker.entity.world.StackedEntityWorld;
import me.selsarel.stacker.filter.EntityFilter;
import me.selsarel.GAGFH.stackcache.WorldStackManager;
import me.selsarel.upgradeablehoppers.common.scheduler.task.ScheduledTask;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.util.MathUtil;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;

public class EntityMergeTask extends ScheduledTask {

    /**
     * Inclusive limit, compared against MathUtil.distance of the two entities' block coordinates
     * rather than their exact positions.
     */
    private static final int MERGE_RADIUS = 5;

    public EntityMergeTask(long seconds) {
        // Seconds become ticks at 20 per second, so 5 gives 100, used as both the first delay and
        // the period; because start() runs here, constructing the task is enough to schedule it.
        super(seconds * 20L, seconds * 20L);
        start();
    }

    /**
     * Only worlds with a registry in WorldStackManager are scanned, so an unloaded or unregistered
     * world is skipped entirely.
     */
    protected final Map<World, Collection<Entity>> collectEntitiesByWorld() {
        final Map<World, Collection<Entity>> entities = new HashMap<>();
        for (StackedEntityWorld worldStack : PluginMain.getInstance().getWorldStackManager().getWorldStacks()) {
            final World world = worldStack.getWorld();
            entities.put(world, world.getEntitiesByClasses(LivingEntity.class, Item.class));
        }
        return entities;
    }

    protected Map<EntityType, Collection<Entity>> groupByType(Collection<Entity> entities) {
        final EntityFilter filter = PluginMain.getInstance().getEntityFilter();
        // Rejected entities are removed in place from the given collection, not from a copy.
        entities.removeIf((entity) -> !filter.accepts(entity));

        final Map<EntityType, Collection<Entity>> typeLists = new HashMap<>();
        // Each type gets its own list, so one merge pass never mixes, say, dropped items with
        // mobs.
        entities.forEach((entity) -> typeLists.computeIfAbsent(entity.getType(), (k) -> new ArrayList<>()).add(entity));
        return typeLists;
    }

    /**
     * Returns every other entity in nearby within MERGE_RADIUS blocks; for dropped items a
     * neighbour must also carry a similar item stack, otherwise two items of different materials
     * could combine.
     */
    private static Collection<Entity> findMergeable(Entity entity, Collection<Entity> nearby) {
        final Location location = entity.getLocation();
        final int blockX = location.getBlockX();
        final int blockY = location.getBlockY();
        final int blockZ = location.getBlockZ();

        final List<Entity> mergeable = new ArrayList<>();
        // Only dropped items get the extra item-stack check; living entities of the same type
        // qualify on distance alone.
        final boolean dropped = entity.getType() == EntityType.DROPPED_ITEM;
        nearby.forEach((other) -> {
            if (other.equals(entity)) {
                return;
            }

            final Location otherLocation = other.getLocation();
            double distance = MathUtil.distance(blockX, blockY, blockZ, otherLocation.getBlockX(), otherLocation.getBlockY(), otherLocation.getBlockZ());

            if (distance <= MERGE_RADIUS) {
                if (dropped) {
                    // The cast on the neighbour holds because mergeEntities only receives
                    // single-type groups from groupByType.
                    if (!ItemAmount.isSimilar(((Item) entity).getItemStack(), ((Item) other).getItemStack())) {
                        return;
                    }
                }

                mergeable.add(other);
            }
        });

        return mergeable;
    }

    private void mergeEntities(Collection<Entity> entities) {
        final WorldStackManager manager = PluginMain.getInstance().getWorldStackManager();
        final Collection<Entity> removed = new HashSet<>();
        // A separate candidate list lets absorbed neighbours be dropped from later searches
        // without touching the collection being iterated.
        Collection<Entity> nearby = new ArrayList<>(entities);
        entities.forEach((entity) -> {
            // An entity already absorbed into an earlier stack can no longer act as a merge
            // target.
            if (removed.contains(entity)) {
                return;
            }

            // With cache false, a freshly created stack is not registered yet; it only gets stored
            // at the addStack call after a merge actually happens.
            final EntityAmount main = manager.getOrCreateStack(entity, false);
            if (main == null) {
                return;
            }

            final Collection<Entity> mergeable = findMergeable(entity, nearby);
            if (mergeable.isEmpty()) {
                return;
            }

            // With a maximum of 64 and a current amount of 40, spaceLeft is 24; a full stack skips
            // this entity.
            int spaceLeft = main.getMaxAmount() - main.getAmount();
            if (spaceLeft <= 0) {
                return;
            }

            for (Entity toMerge : mergeable) {
                if (spaceLeft < 1) {
                    break;
                }

                EntityAmount toMergeStack = manager.getOrCreateStack(toMerge, false);
                // An entity the filter rejects counts as a single unit.
                int entityAmount = toMergeStack == null ? 1 : toMergeStack.getAmount();
                // Continuing that example, a neighbour holding 30 gives toAdd 24: main reaches 64,
                // the neighbour keeps 6, and the next round breaks because spaceLeft is 0.
                int toAdd = Math.min(spaceLeft, entityAmount);
                if (toAdd < 1) {
                    continue;
                }

                // If toAdd equals the neighbour's whole amount, it is deleted; otherwise its stack
                // is only reduced by toAdd.
                main.addAmount(toAdd);
                spaceLeft -= toAdd;
                toMerge.getWorld().playEffect(toMerge.getLocation(), Effect.ELECTRIC_SPARK, 1);

                // A rejected entity gives entityAmount 1 and toAdd 1, so the else branch is
                // reached only when toMergeStack is non-null.
                if (toAdd == entityAmount) {
                    // remove
                    nearby.remove(toMerge);
                    removed.add(toMerge);

                    if (toMergeStack != null) {
                        toMergeStack.remove(true);
                    } else {
                        // A neighbour with no stack is deleted through the scheduler's per-entity
                        // task rather than inline, because this method runs from the asynchronous
                        // task started in run.
                        PluginCore.getScheduler().runTaskAtEntity(toMerge, toMerge::remove, null);
                    }
                } else {
                    // adjust size
                    toMergeStack.setAmount(toMergeStack.getAmount() - toAdd);
                }

                // Storing main after each absorbed neighbour saves the stack created at the
                // getOrCreateStack call, and the write is skipped once main has been removed.
                if (!main.isRemoved()) {
                    manager.addStack(main);
                }
            }
        });
    }

    @Override
    public void run() {
        // Entity lists are gathered on the calling thread; filtering, grouping and merging all
        // happen inside the asynchronous task.
        final Map<World, Collection<Entity>> worldEntities = collectEntitiesByWorld();
        PluginCore.getScheduler().runTaskAsynchronously(() -> worldEntities.forEach((world, entities) -> groupByType(entities).values().forEach(this::mergeEntities)));
    }
}
