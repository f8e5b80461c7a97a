/*
 * Base for hoppers that carry an optional filtered name and limit transfers per item type with a
 * cooldown. Names pass through the core text filter on construction and in setName, which also
 * checks them and marks the hopper for saving. addItem turns away an item whose type is still
 * cooling down. Otherwise moveItem hands it to the subclass's transfer and starts a cooldown for
 * the returned stack's type. Times are stored from System.currentTimeMillis and compared through
 * TickUtil.elapsedTicks against cooldownTicks.
 */
package me.selsarel.upgradeablehoppers.hopper3;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.framework.holder.ChangeSaveable;
import me.selsarel.upgradeablehoppers.api.hopper.Nameable;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.gui.menu.Menu;
import me.selsarel.upgradeablehoppers.core.player.input.impl.NamedInput;
import me.selsarel.upgradeablehoppers.core.util.NameUtil;
import me.selsarel.upgradeablehoppers.core.util.TickUtil;
import me.selsarel.upgradeablehoppers.player.PlayerHoppers;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractNamedHopper implements ChangeSaveable, Nameable {

    public static final int MAX_NAME_LENGTH = 32;
    /**
     * Last transfer time per material, in milliseconds; every stack of one material shares a
     * single entry.
     */
    private final Map<Material, Long> itemCooldowns = new ConcurrentHashMap<>();
    private final static int MIN_COOLDOWN = 4;
    private final int cooldownTicks;
    /**
     * Static, so it switches cooldowns for all instances at once; when false, isOffCooldown always
     * returns true.
     */
    public static boolean cooldownEnabled = true;
    @Nullable
    private String hopperName;

    @NotNull
    public abstract String getTypeKey();

    public AbstractNamedHopper(@Nullable String name, int ticks) {
        this.hopperName = name == null ? null : PluginCore.getInstance().getTextFilter().apply(name);
        // Twice the given ticks, but at least 4: ticks 1 gives 4, and ticks 5 gives 10.
        this.cooldownTicks = Math.max(ticks * 2, MIN_COOLDOWN);
    }

    public final String getDisplayName() {
        return hopperName == null ? null : NameUtil.format(hopperName);
    }

    @Override
    public final @Nullable String getName() {
        return hopperName;
    }

    /**
     * Waits for typed input from the session. A name checkName rejects returns false without
     * calling callback. A name setName rejects calls callback with false, and an accepted one
     * calls it with true.
     */
    public static void promptRename(Nameable nameable, PlayerHoppers session, Menu<?, ?, ?, ?> menu, Consumer<Boolean> callback) {
        session.awaitInput(new NamedInput(session) {

            @Override
            protected CompletableFuture<Boolean> validate(@NotNull String name, boolean avoidFirst) {
                if (NameUtil.checkName(name, true, true, MAX_NAME_LENGTH, MAX_NAME_LENGTH).isInvalid(user)) {
                    return CompletableFuture.completedFuture(false);
                }

                try {
                    nameable.setName(user.getPlayer(), name);
                } catch (IllegalArgumentException ex) {
                    callback.accept(false);
                    return CompletableFuture.completedFuture(false);
                }

                callback.accept(true);
                return CompletableFuture.completedFuture(true);
            }
        });
    }

    @Override
    public void setName(@Nullable CommandSender sender, @Nullable String name) {
        if (name == null) {
            // A null name clears the stored one and still marks a save change below.
            hopperName = null;
        } else {
            // check length
            if (NameUtil.checkName(name, true, true, MAX_NAME_LENGTH, MAX_NAME_LENGTH).isInvalid(sender instanceof Player ? UpgradeableHoppers.getInstance().getDatabase().getPlayer(((Player) sender).getUniqueId()) : null)) {
                // When the sender is a Player, checkName is given that player's database record,
                // otherwise null.
                throw new IllegalArgumentException("Name is too long. Max. length: 32");
            }

            hopperName = PluginCore.getInstance().getTextFilter().apply(name);
        }

        setSaveChange();
    }

    @Nullable
    public abstract ItemStack transfer(@NotNull ItemStack item);

    protected final boolean isOffCooldown(ItemStack item) {
        if (cooldownEnabled) {
            Long lastTransfer = this.itemCooldowns.get(item.getType());

            if (lastTransfer != null) {
                boolean canTransfer = TickUtil.elapsedTicks(lastTransfer) >= cooldownTicks;

                // An expired entry is removed, so the next check finds none and passes without
                // comparing ticks.
                if (canTransfer) {
                    itemCooldowns.remove(item.getType());
                }

                return canTransfer;
            }
        }

        return true;
    }

    public void clearCooldowns() {
        this.itemCooldowns.clear();
    }

    public void clearFullCache() { clearCooldowns(); }

    public final void removeCooldown(@NotNull ItemStack item) {
        this.itemCooldowns.remove(item.getType());
    }

    public final void setCooldown(@NotNull ItemStack item) {
        this.itemCooldowns.put(item.getType(), System.currentTimeMillis());
    }

    @Nullable
    public ItemStack moveItem(@NotNull ItemStack item) {
        ItemStack transferred = transfer(item);

        // start cd
        if (transferred != null) {
            // The cooldown is keyed on the returned stack's type, not the input's, and a null
            // result starts none.
            setCooldown(transferred);
        }

        return transferred;
    }

    public @Nullable ItemStack addItem(@NotNull ItemStack item) {
        if (!isOffCooldown(item)) {
            // Still cooling down: the same input stack comes back and transfer is not called.
            return item;
        }

        return moveItem(item);
    }
}
