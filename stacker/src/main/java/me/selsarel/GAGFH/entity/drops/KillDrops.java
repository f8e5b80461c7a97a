/*
 * Describes one kill, keyed by the killing entity and item, plus the item drops and experience set
 * for it later through setDrops. Equality and hash use only entity and item, so a new context from
 * the same killer with the same weapon equals a stored one, and the stored drops can be reused.
 * dropAt spawns the stored or given drops at a location.
 */
package me.selsarel.GAGFH.entity.drops;

import java.util.Collection;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KillDrops {
    @Nullable
    private final Entity entity;
    @Nullable
    private final ItemStack item;
    @Nullable
    private Collection<ItemStack> drops;
    private int experience;

    // Remove all drops of the same type as the given item.
    public void removeDrop(ItemStack dropCandidate) {
        if (drops != null) {
            // Matches by material type only, so one candidate removes every drop of that type
            // whatever its amount or meta. The collection given to setDrops must support removal.
            drops.removeIf(drop -> drop.getType() == dropCandidate.getType());
        }
    }

    public Collection<ItemStack> getDrops() {
        return drops;
    }

    public KillDrops(@Nullable Entity entity, @Nullable ItemStack item) {
        this.entity = entity;
        this.item = item;
    }

    public int getExperience() {
        return experience;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof KillDrops)) {
            return false;
        } else {
            KillDrops otherDrops = (KillDrops) other;
            return Objects.equals(otherDrops.entity, entity) && Objects.equals(otherDrops.item, item);
        }
    }

    public void dropAt(@NotNull Location to) {
        dropAt(to, drops);
    }

    public void dropAt(@NotNull Location to, @Nullable Collection<ItemStack> drops) {
        if (drops == null) {
            throw new IllegalStateException("Drops aren't set");
        }

        World world = to.getWorld();
        assert world != null;

        drops.forEach(drop -> world.dropItemNaturally(to, drop));

        // The experience orb is spawned only when the killing entity is a player.
        if (entity instanceof Player) {
            ExperienceOrb orb = (ExperienceOrb) world.spawnEntity(to, EntityType.EXPERIENCE_ORB);
            orb.setExperience(experience);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(entity, item);
    }

    public boolean hasDrops() {
        // True once setDrops has run, even if the collection it was given is empty.
        return drops != null;
    }

    public KillDrops setDrops(@NotNull Collection<ItemStack> drops, int experience) {
        this.drops = drops;
        this.experience = experience;
        return this;
    }
}
