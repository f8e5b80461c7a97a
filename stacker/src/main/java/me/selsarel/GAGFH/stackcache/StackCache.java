/*
 * Remembers, per block position, the EntityAmount last used there, in a ConcurrentHashMap that a
 * repeating scheduler task wipes as a whole. A lookup drops an entry whose entity is no longer
 * valid, and otherwise returns the stack the plugin's world stack manager now holds for that
 * entity.
 */
package me.selsarel.GAGFH.stackcache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.selsarel.GAGFH.entity.drops.EntityAmount;
import me.selsarel.stacker.PluginMain;
import me.selsarel.upgradeablehoppers.api.framework.blockutil.impl.BlockPosition;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stack last used at each block position. Every entry is forgotten after at most the given
 * number of ticks.
 */
public class StackCache {

    private final Map<BlockPosition, EntityAmount> stacks = new ConcurrentHashMap<>();

    public StackCache(@NotNull Plugin plugin, int ticks) {
        // The first clear runs after `ticks` ticks, then every `ticks` ticks; the whole map goes
        // at once, so an entry lasts anywhere from 0 to `ticks` ticks.
        Bukkit.getScheduler().runTaskTimer(plugin, stacks::clear, ticks, ticks);
    }

    /**
     * A stack whose entity has left the world is forgotten. Otherwise the world's own stack of that
     * entity is given, as a merge or a stack of one leaves the cached object outside the registry.
     */
    @Nullable
    public EntityAmount getCached(@NotNull BlockPosition position) {
        EntityAmount stack = stacks.get(position);
        if (stack != null && !stack.getEntity().isValid()) {
            stacks.remove(position);
            return null;
        }

        return stack == null ? null : PluginMain.getInstance().getWorldStackManager().getStack(stack.getEntity(), true);
    }

    public void putCached(@NotNull BlockPosition position, @NotNull EntityAmount stack) {
        stacks.put(position, stack);
    }
}
