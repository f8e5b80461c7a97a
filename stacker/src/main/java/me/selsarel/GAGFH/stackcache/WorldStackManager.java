/*
 * Keeps one in-memory stack registry per registered world, keyed by the world's UID, in front of a
 * persistent store of stack records. Lookups only apply to entities the store reports as stacked.
 * They check the world registry first and fall back to the store. Writes go to both the registry
 * and the store, but only for worlds that have been loaded; entities in any other world are
 * ignored.
 */
package me.selsarel.GAGFH.stackcache;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.selsarel.stacker.PluginMain;
import me.selsarel.stacker.settings.StackSettings;
import me.selsarel.stacker.stack.StackerServices;
import me.selsarel.GAGFH.entity.drops.EntityAmount;
import me.selsarel.stacker.entity.world.StackedEntityWorld;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorldStackManager {

    protected final StackerServices storage;
    /**
     * Keyed by world UID; getWorldStack returns null for any world not loaded through loadWorld.
     */
    protected final Map<UUID, StackedEntityWorld> worldStacks = new HashMap<>();

    public WorldStackManager(@NotNull StackerServices storage) {
        this.storage = storage;
    }

    /**
     * Does nothing when the stack's world is not registered; otherwise the stack goes into both
     * the world registry and the store.
     */
    public final void addStack(@NotNull EntityAmount stack) {
        StackedEntityWorld worldStack = this.getWorldStack(stack.getEntity().getWorld());
        if (worldStack != null) {
            worldStack.addEntity(stack);
            storage.setStack(stack);
        }
    }

    /**
     * Ignored when the entity's world has no registry; otherwise the entity's stored record goes
     * too.
     */
    public void removeStack(@NotNull EntityAmount stack) {
        StackedEntityWorld worldStack = this.getWorldStack(stack.getEntity().getWorld());
        if (worldStack != null) {
            worldStack.removeEntity(stack.getUniqueId());
            storage.removeStack(stack);
        }
    }

    @Nullable
    public final EntityAmount getOrCreateStack(@NotNull Entity entity, boolean cache) {
        if (!PluginMain.getInstance().getEntityFilter().accepts(entity)) {
            return null;
        }

        EntityAmount stack = this.getStack(entity, cache);
        if (stack == null) {
            // A dropped item starts with its item count, any other entity with one.
            stack = EntityAmount.create(entity, new StackSettings.DefaultStackSettings(entity instanceof Item ? ((Item) entity).getItemStack().getAmount() : 1));
            if (cache) {
                this.addStack(stack);
            }
        }

        return stack;
    }

    @Nullable
    public final EntityAmount getStack(@NotNull Entity entity, boolean cache) {
        // Entities the store does not report as stacked always give null, even if a registry entry
        // exists.
        if (this.isTrackable(entity)) {
            final StackedEntityWorld worldStack = getWorldStack(entity.getWorld());
            if (worldStack != null) {
                EntityAmount stack = worldStack.getEntity(entity.getUniqueId());
                if (stack == null) {
                    // A stack found only in storage is copied into the world registry when cache
                    // is true, but is not written back to storage.
                    if ((stack = storage.getStack(entity)) != null) {
                        if (cache) {
                            worldStack.addEntity(stack);
                        }
                    }
                }

                return stack;
            }
        }

        return null;
    }

    @Nullable
    public StackedEntityWorld getWorldStack(@NotNull World world) {
        return this.worldStacks.get(world.getUID());
    }

    public Collection<StackedEntityWorld> getWorldStacks() {
        // Returns the map's live values view, so worlds loaded later show up in it.
        return this.worldStacks.values();
    }

    public void loadWorld(@NotNull World world) {
        // Loading an already registered world is a no-op, so loadWorlds can be called repeatedly.
        if (!this.isWorldLoaded(world)) {
            this.registerWorld(new StackedEntityWorld(world));
        }

    }

    public boolean isWorldLoaded(World world) {
        return this.worldStacks.containsKey(world.getUID());
    }

    public void loadWorlds() {
        for (World world : Bukkit.getWorlds()) {
            this.loadWorld(world);
        }

    }

    protected final boolean isTrackable(@NotNull Entity entity) {
        return storage.isStacked(entity);
    }

    private void registerWorld(StackedEntityWorld worldStack) {
        UUID key = worldStack.getWorld().getUID();
        // Registering the same world UID twice throws; loadWorld avoids this by checking
        // isWorldLoaded first.
        if (this.worldStacks.containsKey(key)) {
            throw new IllegalStateException("World already loaded: " + worldStack.getWorld().getName());
        } else {
            this.worldStacks.put(key, worldStack);
        }
    }
}
