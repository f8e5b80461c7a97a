/*
 * Base class for the stacker tests. It gives each test a new server with both plug-ins, and
 * helpers to restart with new settings, run a merge cycle, spawn mobs or stacks, and read a
 * stack's amount or registry entry.
 */
package me.selsarel.stacker;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import me.selsarel.stacker.api.entity.AmountView;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;
import standin.world.WorldImpl;

/**
 * Runs each test on the server stand-in with the hopper plug-in and the stacker loaded from their build folders, as a
 * server does with their jars: a fresh server folder, one tick past enable, stopped after the test.
 */
public abstract class StackerServerTest {
  @TempDir
  protected File folder;
  protected StandInServer server;

  @BeforeEach
  void startServer() {
    server = start(folder);
    server.tick();
  }

  @AfterEach
  void stopServer() {
    server.stop();
  }

  protected static StandInServer start(File folder) {
    // The plugin.hoppers and plugin.stacker system properties override the class folders. The
    // defaults are relative to the stacker module, with the hopper plug-in listed first.
    return StandInServer.start(folder,
        new File(System.getProperty("plugin.hoppers", "../hoppers/target/classes")),
        new File(System.getProperty("plugin.stacker", "target/classes")));
  }

  /**
   * Restarts the server with these lines as the stacker's settings file, as an admin edits it.
   */
  protected void restartWith(String settings) throws IOException {
    server.stop();
    // The file is written between stop and start, so the next enable reads it; mkdirs covers a
    // first run with no plugin folder yet.
    File file = new File(folder, "plugins/Stacker/settings.yml");
    file.getParentFile().mkdirs();
    Files.writeString(file.toPath(), settings);
    server = start(folder);
    server.tick();
  }

  /**
   * Runs the merge task once (every 100 ticks; its merging runs asynchronously, its removals on the next tick).
   */
  protected void merge() throws InterruptedException {
    server.tick(100);
    // The final tick comes only after the async merging finishes, so the removals it queues run in
    // that tick.
    server.awaitAsyncTasks(5000);
    server.tick();
  }

  /**
   * A mob of this type with a stack of the given amount, made by the stacking API.
   */
  protected static LivingEntity stackOf(EntityType type, int amount, double x, double z) {
    LivingEntity entity = spawn(type, x, z);
    Location at = entity.getLocation();
    // The spawned mob already counts as one, so amount - 1 more are added; a stack of 3 gets 2
    // more. The callable gives the mob's own spot for any that do not fit.
    stacker().getStackingApi().stackEntities(at, type, amount - 1, () -> at);
    return entity;
  }

  protected static int amountOf(Entity entity) {
    AmountView stack = stacker().getStackingApi().getStack(entity);
    // An entity with no stack reads as 0 instead of null.
    return stack == null ? 0 : stack.getAmount();
  }

  /**
   * Whether the entity's world registry holds its stack.
   */
  protected static boolean registered(Entity entity) {
    // Looks the entity up by UUID in its world's registry, so a stack dropped on chunk unload
    // reads as not registered.
    return stacker().getWorldStackManager().getWorldStack(entity.getWorld()).getEntity(entity.getUniqueId()) != null;
  }

  protected static PluginMain stacker() {
    return PluginMain.getInstance();
  }

  protected static WorldImpl world() {
    return (WorldImpl) Bukkit.getWorld("world");
  }

  protected static Location at(double x, double z) {
    // Every helper position is at y 64 in the world named world.
    return new Location(world(), x, 64, z);
  }

  protected static LivingEntity spawn(EntityType type, double x, double z) {
    return (LivingEntity) world().spawnEntity(at(x, z), type);
  }
}
