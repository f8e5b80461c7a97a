/*
 * Runs one teleport attempt for a player, from payment to arrival. The constructor fixes the cost,
 * start block and countdown length, then calls start. start checks for a busy attempt, permission
 * and payment, registers the attempt on the HopperPlayer, and either teleports at once or runs a
 * once-per-second countdown that cancels if the player leaves their block. teleport either moves
 * the player locally through teleportToTarget, which loads the chunk, may pick a height and looks
 * for a safe block, or sends a transfer request and moves the player to the target server. Local
 * and failed endings go through finish, which tears down tasks, reports the result and refunds
 * anything but SUCCESS.
 */
package me.selsarel.upgradeablehoppers.teleport;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Predicate;

import me.selsarel.upgradeablehoppers.api.framework.economy.EconomyIntegration;
import me.selsarel.upgradeablehoppers.api.framework.scheduling.task.Task;
import me.selsarel.upgradeablehoppers.api.framework.utils.Checks;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.display.bar.progress.ProgressBar;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.core.sync.message.MessageType;
import me.selsarel.upgradeablehoppers.core.util.NameUtil;
import me.selsarel.upgradeablehoppers.core.util.ProxyUtil;
import me.selsarel.upgradeablehoppers.core.util.SafeLocations;
import me.selsarel.upgradeablehoppers.core.util.TickUtil;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Teleportation {

    private final int blockX;
    private final int blockY;
    private final int blockZ;
    private final HopperPlayer player;
    // kept for the refund, which may come after the player logged off
    private final Player payer;
    /**
     * Share of the progress bar removed each countdown second: with a 4 second wait it is 0.25, so
     * four steps empty the bar.
     */
    private final double tickStep;
    private final StoredLocation target;
    @Nullable
    private final Consumer<TeleportResult> callback;
    private final double cost;
    private final boolean notifyCorrected;
    private boolean skipSafeCheck;
    private int delaySeconds;
    private Task countdownTask;
    /**
     * Bar fill, counting down from 1 (full) to 0.
     */
    private double progress = 1;
    /**
     * Countdown seconds already passed. It does not advance on the final tick, when the teleport
     * fires.
     */
    private int elapsedSeconds = 0;
    @Nullable
    private ProgressBar progressBar;
    private final boolean adjustY;
    @NotNull
    private final Predicate<Location> destinationPredicate;
    /**
     * Set at construction and read by isTimeUp.
     */
    private final long startTime;
    @NotNull
    private final Enum<?> type;
    private final boolean checkPermission;
    private final boolean checkAllBlocks;
    /**
     * Null until a check or the teleport sets it. finish can therefore pass null to the callback,
     * for example when the player goes offline during the countdown or the target world is not
     * loaded.
     */
    private TeleportResult result;
    private final boolean async;
    /**
     * Task that repeats the latest message in async mode; setPendingTask keeps at most one.
     */
    private Task pendingTask;
    @NotNull
    private final Runnable onFailure;

    @NotNull
    public Enum<?> getType() {
        return type;
    }

    public StoredLocation getTarget() {
        return target;
    }

    public HopperPlayer getPlayerHolder() {
        return player;
    }

    /**
     * Collects options with defaults and passes them to the public constructor. That constructor
     * starts the attempt at once, so build is where the attempt begins, including any charge.
     */
    public static class TeleportBuilder {

        @NotNull
        public final Enum<?> type;
        @NotNull
        public final HopperPlayer player;
        @NotNull
        public final StoredLocation target;

        /**
         * Stays 0 unless set. build boxes it to a non-null Double, so the configured
         * teleport.costs fallback is never used from this builder.
         */
        protected double cost;
        @NotNull
        protected Predicate<Location> destinationPredicate = loc -> true;
        @Nullable
        protected Consumer<TeleportResult> callback;
        protected boolean checkBounds = true;
        protected boolean adjustY;
        protected boolean notifyCorrected = true;
        /**
         * Both default to true, so builder-made attempts skip the safety check and wait out the
         * configured delay unless told otherwise.
         */
        protected boolean skipSafeCheck = true;
        protected boolean waitForTeleport = true;
        protected boolean checkPermission;
        protected boolean async;
        protected boolean checkAllBlocks;

        public TeleportBuilder(final @NotNull Enum<?> type, final @NotNull HopperPlayer player, final @NotNull StoredLocation target) {
            this.type = type;
            this.player = player;
            this.target = target;
        }

        @NotNull
        public final TeleportBuilder setCheckAllBlocks(final boolean checkAllBlocks) {
            this.checkAllBlocks = checkAllBlocks;
            return this;
        }

        public final TeleportBuilder setAsync(final boolean async) {
            this.async = async;
            return this;
        }

        public final TeleportBuilder setCost(final double cost) {
            this.cost = cost;
            return this;
        }

        public final TeleportBuilder setCallback(final @Nullable Consumer<TeleportResult> callback) {
            this.callback = callback;
            return this;
        }

        public final TeleportBuilder setDestinationPredicate(final @NotNull Predicate<Location> destinationPredicate) {
            Checks.requireNonNull(destinationPredicate, "destinationPredicate");

            this.destinationPredicate = destinationPredicate;
            return this;
        }

        public final TeleportBuilder setCheckPermission(final boolean checkPermission) {
            this.checkPermission = checkPermission;
            return this;
        }

        public final TeleportBuilder setAdjustY(final boolean adjustY) {
            this.adjustY = adjustY;
            return this;
        }

        public final TeleportBuilder setCheckBounds(final boolean checkBounds) {
            this.checkBounds = checkBounds;
            return this;
        }

        public final TeleportBuilder setNotifyCorrected(final boolean notifyCorrected) {
            this.notifyCorrected = notifyCorrected;
            return this;
        }

        public final TeleportBuilder setSkipSafeCheck(final boolean skipSafeCheck) {
            this.skipSafeCheck = skipSafeCheck;
            return this;
        }

        public final TeleportBuilder setWaitForTeleport(final boolean waitForTeleport) {
            this.waitForTeleport = waitForTeleport;
            return this;
        }

        public final Teleportation build() {
            return new Teleportation(type, player, target, cost, callback, skipSafeCheck, notifyCorrected, waitForTeleport, adjustY, checkPermission, destinationPredicate, checkAllBlocks, async);
        }
    }

    /**
     * Teleport that may be instant or performed after a delay that is configurable in the config file (teleport.wait). You will get finished
     * by this class automatically when the teleport is done. Additionally, this also handles unsafe locations.
     *
     * @param player The player to teleport
     * @param target The location to teleport to
     * @param cost   The cost for money personal, or null to use the configured cost. If balance isn't enough the teleport will be cancelled.
     */
    public Teleportation(final @NotNull Enum<?> type, final HopperPlayer player, final StoredLocation target, final @Nullable Double cost, final @Nullable Consumer<TeleportResult> callback, final boolean skipSafeCheck, final boolean notifyCorrected, final boolean waitForTeleport, final boolean adjustY, final boolean checkPermission, final @NotNull Predicate<Location> destinationPredicate, final boolean checkAllBlocks, final boolean async) {
        // Delegates with a no-op onFailure.
        this(type, player, target, cost, callback, skipSafeCheck, notifyCorrected, waitForTeleport, adjustY, checkPermission, destinationPredicate, checkAllBlocks, async, () -> {});
    }

    public Teleportation(HopperPlayer player, Location loc, double cost, @Nullable Consumer<Boolean> onResult, boolean adjustY) {
        // Wraps the Location in a StoredLocation tagged with the current server. The attempt runs
        // the safety check, announces corrections and waits out the delay.
        this(player, new StoredLocation(loc), cost, onResult, false, true, true, adjustY, location -> true, () -> {});
    }

    public Teleportation(HopperPlayer player, StoredLocation loc, double cost, @Nullable Consumer<Boolean> onResult, boolean adjustY) {
        this(player, loc, cost, onResult, false, true, true, adjustY, location -> true, () -> {});
    }

    /**
     * A teleport to a hopper. onResult gets whether it succeeded; onFailure also runs when no
     * ground is found.
     */
    public Teleportation(HopperPlayer player, StoredLocation loc, @Nullable Double cost, @Nullable Consumer<Boolean> onResult, boolean ignoreSafety, boolean notifyCorrected, boolean waitForTeleport, boolean adjustY,
                         @NotNull Predicate<Location> locationFilter, @NotNull Runnable onFailure) {
        // Maps the detailed result to a boolean: only SUCCESS gives true, and a null result gives
        // false. Permission, async and all-block checks are off.
        this(TeleportType.HOPPER, player, loc, cost, onResult == null ? null : r -> onResult.accept(r == TeleportResult.SUCCESS), ignoreSafety, notifyCorrected, waitForTeleport, adjustY, false, locationFilter, false, false, onFailure);
    }

    private Teleportation(final @NotNull Enum<?> type, final HopperPlayer player, final StoredLocation target, final @Nullable Double cost, final @Nullable Consumer<TeleportResult> callback, final boolean skipSafeCheck, final boolean notifyCorrected, final boolean waitForTeleport, final boolean adjustY, final boolean checkPermission, final @NotNull Predicate<Location> destinationPredicate, final boolean checkAllBlocks, final boolean async, final @NotNull Runnable onFailure) {
        //if player is new on the server, teleport costs nothing.
        if (TickUtil.getPassedTime(player.getPlayer().getFirstPlayed()) < PluginCore.getInstance().getConfiguration().getDuration("teleport.first-join")) {
            this.cost = 0;
        } else {
            // The value stored here is both what start takes and what refund gives back, so the
            // charge and the refund always match; a player still within teleport.first-join pays
            // and gets back 0.
            this.cost = cost == null ? PluginCore.getInstance().getConfiguration().getDouble("teleport.costs") : cost;
        }

        this.async = async;
        this.checkAllBlocks = checkAllBlocks;
        this.checkPermission = checkPermission;
        this.type = type;
        this.destinationPredicate = destinationPredicate;
        this.onFailure = onFailure;
        this.adjustY = adjustY;
        this.player = player;
        this.payer = player.getPlayer();
        this.notifyCorrected = notifyCorrected;

        // The block the player stands on now; the countdown cancels once the player's block
        // differs from it.
        final Location location = player.getPlayer().getLocation();
        this.blockX = location.getBlockX();
        this.blockY = location.getBlockY();
        this.blockZ = location.getBlockZ();

        this.target = target;
        this.callback = callback;
        this.skipSafeCheck = skipSafeCheck;
        this.startTime = System.currentTimeMillis();

        if (waitForTeleport) {
            // With a wait of 5, tickStep is 0.2.
            this.delaySeconds = PluginCore.getInstance().getConfiguration().getInt("teleport.wait");
            this.tickStep = 1D / delaySeconds;
        } else {
            this.delaySeconds = 0;
            this.tickStep = 0;
        }

        // Called last so that every field above is set before start reads it; the attempt is live
        // as soon as the constructor returns.
        start();
    }

    /**
     * Compares whole elapsed seconds with the delay, so 2999 ms counts as 2. With a 3 second delay
     * this stays false until 3000 ms. When it returns true, it has already finished the attempt
     * with runDefault false.
     */
    public final boolean isTimeUp() {
        if (startTime < 1) {
            return false;
        }

        if (((System.currentTimeMillis() - startTime) / 1000) >= delaySeconds) {
            finish(false);
            return true;
        }

        return false;
    }

    public void finish(final boolean runDefault) {
        // Clearing the pending task stops any message still repeating in async mode.
        setPendingTask(null);

        // The bar is created only when a countdown runs, so it is removed inside this branch.
        if (countdownTask != null) {
            countdownTask.cancel();

            if (progressBar != null) {
                progressBar.remove();
            }
        }

        player.setTeleportation(null, runDefault);

        if (callback != null) {
            callback.accept(result);
        }

        // Any result other than SUCCESS, including null, gives the cost back.
        if (!isSuccess()) {
            refund();
        }
    }

    /**
     * Reached through skipWait for confirmtp. It drops the delay and the safety check and runs
     * start again, which repeats the busy, permission and payment checks. After an unsafe result,
     * finish has already refunded the first charge.
     */
    public void reset() {
        delaySeconds = 0;
        skipSafeCheck = true;

        start();
    }

    public void skipWait() {
        reset();
    }

    /**
     * With a delay of 5 and two ticks passed this gives 3.
     */
    public int getRemainingSeconds() {
        return delaySeconds - elapsedSeconds;
    }

    public boolean isSuccess() {
        return result == TeleportResult.SUCCESS;
    }

    /**
     * Does nothing when no economy is hooked in; a cost of 0 gives back 0.
     */
    private void refund() {
        final EconomyIntegration eco = PluginCore.getInstance().getEconomy();
        if (eco == null) {
            return;
        }

        eco.give(payer, cost);
    }

    /**
     * Starts the teleportation.
     */
    private void start() {
        //check if player is already being teleported. An attempt kept for confirmtp does not count.
        if (player.getTeleportation() != null && player.isBusy()) {
            // These early returns happen before registration and before any charge. They do not
            // call finish, so the callback does not run and nothing is refunded.
            result = TeleportResult.FAILURE_ALREADY;
            sendMessage("teleportation.already", null, null);
            return;
        }

        //check if player has permission to do this.
        if (checkPermission) {
            // The permission key comes from the type name, passed through NameUtil.formatName and
            // given the plugin's prefix.
            final String perm = PluginCore.getInstance().getPrefixedKey("teleport." + NameUtil.formatName(this.type.toString()));
            if (!player.getPlayer().hasPermission(perm)) {
                result = TeleportResult.FAILURE_PERMISSION;
                sendMessage("general.no-permission", new String[]{"{permission}"}, new String[]{perm});

                return;
            }
        }

        //check if player can afford teleport.
        final EconomyIntegration eco = PluginCore.getInstance().getEconomy();
        if (eco != null) {
            // A failed take ends the attempt here, without finish or a refund.
            if (!eco.take(player.getPlayer(), cost)) {
                result = TeleportResult.FAILURE_COST;
                sendMessage("general.money.failure.personal", new String[]{"{cost}"}, new String[]{String.valueOf(cost)});
                return;
            }
        }

        // The attempt is registered as busy only after payment, so a failed check never replaces
        // an earlier attempt.
        player.setTeleportation(this, true); // start teleportation

        // A delay of 0 (waitForTeleport false, or after reset) or the bypass permission teleports
        // at once, with no bar and no countdown task.
        if (delaySeconds == 0 || player.getPlayer().hasPermission(PluginCore.getInstance().getServerName() + ".bypass.teleport.delay")) {
            teleport();
            return;
        }

        sendMessage("teleportation.started", new String[]{"{sec}"}, new String[]{String.valueOf(delaySeconds)});

        // Index of the final tick. With a 3 second delay lastTick is 2: the ticks at 1 s and 2 s
        // check movement and count up, and the tick at 3 s teleports.
        final int lastTick = delaySeconds - 1;

        Player player = this.player.getPlayer();
        progressBar = ProgressBar.create("tp", player);
        // Draws the full bar and plays the countdown effects once before the first tick.
        updateCountdown(0);

        countdownTask = PluginCore.getScheduler().runTaskTimerAtEntity(player, () -> {
            // A player who has left ends the attempt; the result stays null, so finish refunds.
            if (!player.isOnline()) {
                finish(true);
                return;
            }

            if (elapsedSeconds < lastTick) {
                Location loc = player.getLocation();
                // Only block coordinates are compared, so turning or moving within the same block
                // does not cancel.
                if (loc.getBlockX() != blockX || loc.getBlockZ() != blockZ || loc.getBlockY() != blockY) {
                    //player moved, cancel teleport.
                    result = TeleportResult.FAILURE_MOVED;
                    // lastTick + 1 is the full delay in seconds.
                    sendMessage("teleportation.cancelled", new String[]{"{sec}"}, new String[]{String.valueOf(lastTick + 1)});

                    finish(true);
                    return;
                }

                elapsedSeconds++;

                updateCountdown(tickStep);
            } else {
                // The final tick skips the movement check, empties the bar and teleports. The task
                // then cancels itself so it does not fire again.
                updateCountdown(tickStep);
                teleport();
                countdownTask.cancel();
            }
        }, () -> finish(true), 1L, 1L, TimeUnit.SECONDS); // retired when the player logged off
    }

    private void teleport() {
        // On the same server the teleport happens locally. Otherwise a TransferRequest built from
        // this attempt goes through the sync handler, and after it is sent the player is moved to
        // the target server through the proxy. If either step throws, the error is logged and the
        // attempt finishes with the result unset, so the cost is refunded.
        if (target.isTargetServer()) {
            teleportToTarget(); //final target server.
        } else {
            PluginCore.getInstance().getSyncHandler().send(MessageType.TELEPORTATION, new TransferRequest(this)).thenRun(() -> {
                ProxyUtil.sendToServer(player.getPlayer(), target.getServerName());
            }).exceptionally(e -> {
                PluginCore.logError("Failed to send player to another server", e);
                finish(true);
                return null;
            });
        }
    }

    /**
     * Cancels the task being replaced, so passing null simply stops it and at most one repeat task
     * exists.
     */
    private void setPendingTask(Task task) {
        if (pendingTask != null) {
            pendingTask.cancel();
        }

        pendingTask = task;
    }

    private void sendMessage(final String path, final String[] placeholders, final String[] values) {
        // In async mode each message is sent at once and then once per second, three times in
        // total.
        if (async) {
            // repeat the message once per second, three times in total
            player.sendMessage(path, placeholders, values);
            // The timer first runs 1 s after the immediate send. Its first run raises the counter
            // to 1; its second raises it to 2 and cancels the task, so the message goes out at 0,
            // 1 and 2 seconds. A newer message cancels the repeat of an older one.
            final AtomicInteger counter = new AtomicInteger();
            setPendingTask(PluginCore.getScheduler().runTaskTimerAsynchronously(() -> {
                player.sendMessage(path, placeholders, values);

                if (counter.incrementAndGet() == 2) {
                    setPendingTask(null);
                }
            }, 1L, 1L, TimeUnit.SECONDS));
        } else {
            player.sendMessage(path, placeholders, values);
        }
    }

    /**
     * Teleports the player to the target location.
     */
    public final void teleportToTarget() {
        // Null when the target world is not loaded; finishing with no result refunds.
        final Location location = target.toLocation();
        if (location == null) {
            finish(true);
            return;
        }

        // need sync for world methods.
        PluginCore.getScheduler().runTask(() -> {
            final World world = location.getWorld();

            // The arithmetic shift floors, so block x 17 gives chunk 1 and block x -17 gives chunk
            // -2.
            final var chunkX = location.getBlockX() >> 4;
            final var chunkZ = location.getBlockZ() >> 4;

            PluginCore.getPlatform().loadChunk(world, chunkX, chunkZ).thenAccept(chunk -> {
                // Adjust Y (vertical) position, to highest block or
                // save location
                if (adjustY) {
                    // Nether targets get a fixed y of 65 instead of a search.
                    if (world.getEnvironment() == World.Environment.NETHER) {
                        location.setY(65);
                    } else {
                        int y = (int) target.getY();
                        try {
                            // A stored y of -1 is replaced by 30 before the search; any other y is
                            // passed on unchanged.
                            int configuredY = y == -1 ? 30 : y;
                            double safeHeight = SafeLocations.getHighestSafeY(chunk, location.getBlockX(), configuredY, location.getBlockZ(), checkAllBlocks);
                            location.setY(safeHeight);
                        } catch (IllegalArgumentException e) {
                            result = TeleportResult.NO_HIGHEST_LOC_FOUND;
                            finish(true);
                            onFailure.run();
                            return;
                        }
                    }
                }

                // Location should be now the adjusted location
                Block block = SafeLocations.getBlock(chunk, location.getBlockX(), location.getBlockY(), location.getBlockZ());
                Location destination = null;
                boolean adjusted = false;

                // Skipped when skipSafeCheck is set, which reset always does, so a retry through
                // reset goes straight to the stored location without this check.
                if (!skipSafeCheck && !SafeLocations.isSafe(chunk, block, checkAllBlocks)) {
                    // Block wasn't safe.
                    Block safeBlock = SafeLocations.findSafeBlock(chunk, block, adjustY, checkAllBlocks);
                    if (safeBlock != null) {
                        // Based on safeBlock we create
                        // the safe location
                        destination = safeBlock.getLocation();
                        destination.setYaw(target.getYaw());
                        destination.setPitch(target.getPitch());

                        adjusted = true;
                    } else {
                        // No safe block was found. destination stays null, so the attempt finishes
                        // below and the player is told the confirm command.
                        result = TeleportResult.FAILURE_UNSAFE;
                        sendMessage("teleportation.unsafe", new String[]{"{cmd}"}, new String[]{PluginCore.getInstance().getServerName() + " confirmtp"});
                    }
                } else {
                    destination = location;
                }

                // The destination predicate can still veto a spot that passed. A veto ends the
                // attempt like an unsafe result, but without the confirm message.
                if (destination != null && destinationPredicate.test(destination)) {
                    if (adjusted && notifyCorrected) {
                        sendMessage("teleportation.corrected", null, null);
                    }

                    // add shifts x and z by half a block in place: a block corner of 10.0 becomes
                    // 10.5, the block centre.
                    PluginCore.getPlatform().teleport(this.player.getPlayer(), destination.add(0.5, 0, 0.5), PlayerTeleportEvent.TeleportCause.PLUGIN).thenAccept(teleported -> {
                        if (teleported) {
                            try {
                                Player player = this.player.getPlayer();
                                // SUCCESS is set only after the effects play without throwing. If
                                // they throw, the error is logged, the result stays unset and
                                // finish refunds.
                                PluginCore.getInstance().getConfiguration().playEffects(player, player.getLocation(), "teleport.teleported");

                                result = TeleportResult.SUCCESS;
                            } catch (Throwable throwable) {
                                PluginCore.logError("Failed to run after action for teleportation: " + this.player.getPlayer().getName(), throwable);
                            }
                        }

                        // Runs whether or not the platform reports the teleport as done; a false
                        // outcome leaves the result unset and is refunded.
                        finish(true);
                    }).exceptionally(e -> {
                        PluginCore.logError("Error while teleporting.", e);
                        finish(true);
                        return null;
                    });
                } else {
                    // finish runs first so that its unregistering cannot undo the re-registration
                    // below. The refund is already paid by then, and a retry charges again in
                    // start.
                    finish(false); // cancelled by predicate or unsafe location.
                    if (result == TeleportResult.FAILURE_UNSAFE) {
                        // kept, not busy, so confirmtp can run it again through skipWait
                        player.setTeleportation(this, false);
                    }
                }
            }).exceptionally(e -> {
                // A failed chunk load is logged and ends the attempt with the result unchanged.
                PluginCore.logError("Error on teleportation.", e);
                finish(true);
                return null;
            });
        });
    }

    /**
     * Takes amount off the bar, clamped at 0, and shows delaySeconds - elapsedSeconds. With a
     * delay of 3 the title reads 3, 2, 1, 1 while the bar goes 1, 0.67, 0.33, 0.
     */
    private void updateCountdown(double amount) {
        if (progressBar != null) {
            progress = Math.max(progress - amount, 0);

            progressBar.setTitle("teleportation.progress", new String[]{"{time}"}, viewer -> new String[]{String.valueOf(delaySeconds - elapsedSeconds)}, null);
            progressBar.setProgress(progress);
        }

        //play config sound and particles.
        Player player = this.player.getPlayer();
        // The countdown effects play on every call, including the first call with amount 0.
        PluginCore.getInstance().getConfiguration().playEffects(player, player.getLocation(), "teleport.countdown");
    }

    /**
     * Type passed by the boolean-callback constructors; its name feeds the permission key only
     * when checkPermission is set.
     */
    public enum TeleportType {
        HOPPER
    }

    /**
     * finish hands this to the callback; only SUCCESS avoids the refund, and NO_HIGHEST_LOC_FOUND
     * is also followed by onFailure.
     */
    public enum TeleportResult {

        SUCCESS,
        FAILURE_PERMISSION,
        FAILURE_ALREADY,
        FAILURE_COST,
        FAILURE_MOVED,
        FAILURE_UNSAFE,
        NO_HIGHEST_LOC_FOUND;
    }
}
