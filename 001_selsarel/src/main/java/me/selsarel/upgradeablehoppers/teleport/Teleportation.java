package me.selsarel.upgradeablehoppers.teleport;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

import me.selsarel.upgradeablehoppers.api.framework.economy.EconomyIntegration;
import me.selsarel.upgradeablehoppers.api.framework.scheduling.task.Task;
import me.selsarel.upgradeablehoppers.core.HoppersPlugin;
import me.selsarel.upgradeablehoppers.core.message.display.bossbar.ProgressBar;
import me.selsarel.upgradeablehoppers.core.user.HopperUser;
import me.selsarel.upgradeablehoppers.core.util.BlockSafety;
import me.selsarel.upgradeablehoppers.core.util.TimeUtil;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One pending teleport for a user. Construction starts it at once, charging the cost. Any result
 * other than success refunds the full cost in finish.
 */
public class Teleportation {
    private final int blockX;
    private final int blockY;
    private final int blockZ;
    private final HopperUser player;
    private final double tickProgress;
    private final LocationSnapshot target;
    private final @Nullable Consumer<Boolean> onResult;
    private final double cost;
    private final boolean notifyCorrected;
    private boolean skipSafetyCheck;
    private int waitSeconds;
    private Task waitTask;
    private double bossProgress = 1.0D;
    private int elapsed = 0;
    private boolean success = false;
    @Nullable private ProgressBar bossBar;
    private final boolean adjustY;
    @NotNull private final Predicate<Location> locationFilter;
    @NotNull private final Runnable onFailure;

    public Teleportation(HopperUser player, Location loc, double cost, @Nullable Consumer<Boolean> onResult, boolean adjustY) {
        this(player, new LocationSnapshot(loc), cost, onResult, false, true, true, adjustY, loc2 -> true, () -> {});
    }

    public Teleportation(HopperUser player, LocationSnapshot loc, double cost, @Nullable Consumer<Boolean> onResult, boolean adjustY) {
        this(player, loc, cost, onResult, false, true, true, adjustY, loc2 -> true, () -> {});
    }

    public Teleportation(HopperUser player, LocationSnapshot loc, @Nullable Double cost, @Nullable Consumer<Boolean> onResult, boolean ignoreSafety, boolean notifyCorrected, boolean waitForTeleport, boolean adjustY,
                         @NotNull Predicate<Location> locationFilter, @NotNull Runnable onFailure) {

        // Players still inside the configured first-join window teleport for free.
        if (TimeUtil.elapsedSince(player.getPlayer().getFirstPlayed()) < HoppersPlugin.getInstance().getConfig().getDuration("teleport.first-join")) {
            this.cost = 0; // first join
        } else {
            // A null cost means the configured "teleport.costs" is used.
            this.cost = (cost == null) ? HoppersPlugin.getInstance().getConfig().getDouble("teleport.costs") : cost;
        }

        this.onFailure = onFailure;
        this.locationFilter = locationFilter;
        this.adjustY = adjustY;
        this.player = player;
        this.notifyCorrected = notifyCorrected;
        Location currentLoc = player.getPlayer().getLocation();
        // The start block is recorded so that the countdown can cancel when the player changes
        // block.
        this.blockX = currentLoc.getBlockX();
        this.blockY = currentLoc.getBlockY();
        this.blockZ = currentLoc.getBlockZ();
        this.target = loc;
        this.onResult = onResult;
        this.skipSafetyCheck = ignoreSafety;

        if (waitForTeleport) {
            this.waitSeconds = HoppersPlugin.getInstance().getConfig().getInt("teleport.wait");
            // The progress bar's share per tick, e.g. a wait of 5 gives 0.2 per second.
            this.tickProgress = 1.0 / waitSeconds;
        } else {
            this.waitSeconds = 0;
            this.tickProgress = 0;
        }

        start();
    }

    /**
     * Cancels any countdown and hides its bar, unregisters from the user, reports the result, then
     * refunds unless successful.
     */
    public void finish(boolean taskCheck) {
        if (waitTask != null) {
            waitTask.cancel();

            if (bossBar != null) {
                this.bossBar.hide();
            }
        }

        player.setTeleportation(null, taskCheck);

        if (onResult != null) {
            onResult.accept(success);
        }

        if (!success) {
            refund();
        }
    }

    /**
     * Restarts with no countdown and no safety check.
     */
    public void skipWait() {
        this.waitSeconds = 0;
        this.skipSafetyCheck = true;
        start();
    }

    public int getRemainingSeconds() {
        return waitSeconds - elapsed;
    }

    public boolean isSuccess() {
        return success;
    }

    private void refund() {
        EconomyIntegration economyIntegration = HoppersPlugin.getInstance().getEconomyIntegration();

        if (economyIntegration == null) {
            return;
        }

        // The full cost is returned, which is 0 for first-join players.
        economyIntegration.give(player.getPlayer(), cost);
    }

    private void start() {
        // Only one teleport per user. Nothing is charged when this one is refused.
        if (player.getTeleportation() != null) {
            player.sendMessage("teleportation.already");
            return;
        }

        EconomyIntegration economyIntegration = HoppersPlugin.getInstance().getEconomyIntegration();

        if (economyIntegration != null) {
            // The charge is taken before registering, so a refused charge leaves no teleport
            // running.
            if (!economyIntegration.take(player.getPlayer(), cost)) {
                player.sendMessage("general.money.failure.personal", new String[]{"{cost}"}, new String[]{String.valueOf(cost)});
                return;
            }
        }

        player.setTeleportation(this, true);

        // A wait of 0 or the bypass permission teleports immediately.
        if (waitSeconds != 0 && !player.getPlayer().hasPermission(HoppersPlugin.getInstance().getPermissionPrefix() + ".bypass.teleport.delay")) {
            player.sendMessage("teleportation.started", new String[]{"{sec}"}, new String[]{String.valueOf(waitSeconds)});
            // Example: with a wait of 5, elapsed rises to 4 over four ticks in the same block, and
            // the fifth tick teleports.
            final int waitSeconds = this.waitSeconds - 1;
            final Player player = this.player.getPlayer();

            bossBar = ProgressBar.create("tp", player);

            showCountdown(0);
            waitTask = HoppersPlugin.getScheduler().runTaskTimerAtEntity(player, () -> {
                // Logging off counts as a failure and refunds.
                if (!player.isOnline()) {
                    finish(true);
                    return;
                }

                if (elapsed < waitSeconds) {
                    Location currentLoc = player.getLocation();

                    // Only block coordinates are compared, so looking around or moving inside the
                    // block does not cancel.
                    if (currentLoc.getBlockX() == blockX && currentLoc.getBlockZ() == blockZ && currentLoc.getBlockY() == blockY) {
                        elapsed++;

                        showCountdown(tickProgress);
                    } else {
                        // The message shows the full configured wait, not the reduced local value.
                        this.player.sendMessage("teleportation.cancelled", new String[]{"{sec}"}, new String[]{String.valueOf(waitSeconds + 1)});
                        finish(true);
                        return;
                    }
                } else {
                    showCountdown(tickProgress);
                    teleport();
                    waitTask.cancel();
                }
            }, null, 1, 1, TimeUnit.SECONDS);
        } else {
            teleport();
        }
    }

    private void teleport() {
        HoppersPlugin.getScheduler().runTask(() -> {
            World world = target.getWorld();
            Location location = target.toLocation();

            final int blockX = location.getBlockX();
            final int blockZ = location.getBlockZ();

            // Chunk coordinates are the block coordinates shifted right by 4, e.g. block -1 lies
            // in chunk -1.
            HoppersPlugin.getInstance().getWorldService().loadChunkAsync(world, blockX >> 4, blockZ >> 4).thenAccept(chunk -> {
                if (adjustY) {
                    if (world.getEnvironment() == World.Environment.NETHER) {
                        // In the nether Y is always set to 65.
                        location.setY(65);
                    } else {
                        final int getY = (int) target.getY();
                        try {
                            // A target Y of -1 starts the ground search at 30.
                            location.setY(BlockSafety.findGroundY(chunk, location.getBlockX(), getY == -1 ? 30 : getY, location.getBlockZ()));
                        } catch (IllegalArgumentException ex) {
                            // No ground found: the teleport fails and is refunded, and then
                            // onFailure runs.
                            finish(true);
                            onFailure.run();
                            return;
                        }
                    }
                }

                Block forBlock = BlockSafety.getBlockAt(chunk, location.getBlockX(), location.getBlockY(), location.getBlockZ());

                Location destination;
                boolean corrected = false;

                if (skipSafetyCheck || BlockSafety.isSafe(chunk, forBlock)) {
                    destination = location;
                } else {
                    Block freeSpot = BlockSafety.findSafeNearby(chunk, forBlock);

                    if (freeSpot != null) {
                        destination = freeSpot.getLocation();
                        // A block location carries no view angles, so the target's are copied.
                        destination.setYaw(target.getYaw());
                        destination.setPitch(target.getPitch());
                        corrected = true;
                    } else {
                        destination = null;
                        player.sendMessage("teleportation.unsafe", new String[]{"{cmd}"}, new String[]{HoppersPlugin.getInstance().getPermissionPrefix() + " confirmtp"});
                    }
                }

                // An unsafe spot with no alternative, or a filter rejection, fails the teleport
                // and refunds.
                if (destination != null && locationFilter.test(destination)) {
                    if (corrected && notifyCorrected) {
                        player.sendMessage("teleportation.corrected");
                    }

                    // Block coordinates are the corner, so adding 0.5 on X and Z centres the
                    // player.
                    HoppersPlugin.getInstance().getWorldService().teleportAsync(this.player.getPlayer(), destination.add(0.5, 0, 0.5), PlayerTeleportEvent.TeleportCause.PLUGIN).thenAccept(yes -> {
                        if (yes) {
                            try {
                                final Player player = this.player.getPlayer();
                                // The effect runs before success is set, so if it throws, the
                                // teleport counts as failed and is refunded.
                                HoppersPlugin.getInstance().getConfig().playEffect(player, player.getLocation(), "teleport.teleported");
                                this.success = true;
                            } catch (Throwable th) {
                                HoppersPlugin.getInstance().logError("Failed to run after action for teleportation: " + this.player.getPlayer().getName(), th);
                            }
                        }

                        finish(true);
                    }).exceptionally(ex -> {
                        HoppersPlugin.logError("Error while teleporting.", ex);
                        finish(true);
                        return null;
                    });
                } else {
                    finish(false);
                }
            }).exceptionally(ex -> {
                HoppersPlugin.logError("Error on teleportation.", ex);
                finish(true);
                return null;
            });
        });
    }

    private void showCountdown(double add) {
        if (bossBar != null) {
            // The bar starts at 1.0 and is clamped at 0. With a wait of 5 it steps 1.0, 0.8 … 0.
            bossProgress = Math.max(bossProgress - add, 0);
            // The time uses the full wait, e.g. 5 minus elapsed.
            bossBar.setMessage("teleportation.progress", new String[]{"{time}"}, p -> new String[] {String.valueOf(waitSeconds - elapsed)}, null);
            bossBar.setProgress(bossProgress);
        }

        final Player player = this.player.getPlayer();
        HoppersPlugin.getInstance().getConfig().playEffect(player, player.getLocation(), "teleport.countdown");
    }
}
