package me.selsarel.upgradeablehoppers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.BeforeEach;

import me.selsarel.upgradeablehoppers.api.events.hopper.HopperBreakEvent;
import me.selsarel.upgradeablehoppers.api.events.hopper.HopperPlaceEvent;
import me.selsarel.upgradeablehoppers.api.events.hopper.link.LinkCreationEvent;
import me.selsarel.upgradeablehoppers.api.events.hopper.link.LinkDeletionEvent;
import me.selsarel.upgradeablehoppers.api.handler.APIHandler;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import standin.world.PlayerImpl;

/**
 * A server with the player "Alex" who may own 5 hoppers, and the steps the hopper tests share: a hopper item
 * given at the console and placed by the player, containers set beside it.
 */
public abstract class HopperWorld extends ServerTest {
   protected PlayerImpl alex;

   @BeforeEach
   void joinAlex() {
      alex = joined("Alex");
      alex.setPermission("uhoppers.hoppers.5", true);
   }

   /** A player who joins, once the plug-in has loaded the player's hopper data. */
   protected PlayerImpl joined(String name) {
      PlayerImpl player = join(name);
      // Polls at most 100 times, each time ticking and sleeping 10 ms, so it gives up after
      // roughly a second. It still returns the player then, and any later assert that needs the
      // data fails.
      for (int i = 0; i < 100 && UpgradeableHoppers.getInstance().getDatabase().getPlayer(player.getUniqueId()) == null; i++) {
         server.tick();
         sleep(10);
      }
      return player;
   }

   protected static void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         // Turns the checked interrupt into an unchecked one, so callers need no throws clause.
         throw new IllegalStateException(e);
      }
   }

   /** The console gives Alex a hopper of the type, and Alex places it on stone at x, y, z (a tick passes). */
   protected Block place(String type, int x, int y, int z) {
      server.dispatchConsoleCommand("hoppers admin give Alex " + type + " 1");
      // Selects the slot holding the given hopper, so placeBlock uses that item.
      alex.getInventory().setHeldItemSlot(alex.getInventory().first(Material.HOPPER));
      // The ground goes one block below y, so the hopper placed on its UP face ends at x, y, z.
      Block ground = world().getBlockAt(x, y - 1, z);
      ground.setType(Material.STONE);
      Block placed = alex.placeBlock(ground, BlockFace.UP);
      server.tick();
      return placed;
   }

   protected static Block block(int x, int y, int z, Material type) {
      Block block = world().getBlockAt(x, y, z);
      block.setType(type);
      return block;
   }

   protected static Inventory inventory(Block block) {
      // Casts the block state to Container, so the block must be a container such as a chest or
      // hopper.
      return ((Container) block.getState()).getInventory();
   }

   protected static HopperImpl hopper(Block block) {
      // Casts to HopperImpl for its inner methods such as getHopperId. The result is null if no
      // hopper is registered at the block.
      return (HopperImpl) APIHandler.getAPI().getHopper(block.getLocation());
   }

   /** Records the plug-in's hopper events and cancels those of the classes in cancel. */
   public static class Events implements Listener {
      public final List<Event> seen = new ArrayList<>();
      public final Set<Class<?>> cancel = new HashSet<>();

      @EventHandler
      void on(HopperPlaceEvent e) { record(e); }
      @EventHandler
      void on(HopperBreakEvent e) { record(e); }
      @EventHandler
      void on(LinkCreationEvent e) { record(e); }
      @EventHandler
      void on(LinkDeletionEvent e) { record(e); }

      private synchronized void record(Event e) {
         seen.add(e);
         // getClass must equal a class in cancel exactly, so subclasses of a listed event are not
         // cancelled. Events that are not Cancellable are only recorded.
         if (e instanceof Cancellable c && cancel.contains(e.getClass())) {
            c.setCancelled(true);
         }
      }

      public synchronized <T> List<T> of(Class<T> type) {
         // Shares its lock with record, so reading never overlaps with a handler adding to seen.
         // toList returns a snapshot.
         return seen.stream().filter(type::isInstance).map(type::cast).toList();
      }
   }

   protected static Events events() {
      Events events = new Events();
      Bukkit.getPluginManager().registerEvents(events, UpgradeableHoppers.getInstance());
      return events;
   }

   /** Triples of (resource file, text, replacement): the plug-in's files hold these edits at start; none by default. */
   protected String[] edits() {
      return new String[0];
   }

   @Override
   @BeforeEach
   void startServer() {
      String[] edits = edits();
      // Walks edits three at a time. For example, "config.yml", "debug: false", "debug: true"
      // rewrites that line in the plug-in's config.yml.
      for (int i = 0; i < edits.length; i += 3) {
         File file = new File(folder, "plugins/UpgradeableHoppers/" + edits[i]);
         try (InputStream in = HopperWorld.class.getResourceAsStream("/" + edits[i])) {
            // Reads the file already written to the server folder if there is one, and otherwise
            // the bundled resource. So several triples for the same file build on each other, in
            // order.
            String text = file.exists() ? Files.readString(file.toPath()) : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), text.replace(edits[i + 1], edits[i + 2]));
         } catch (IOException e) {
            throw new UncheckedIOException(e);
         }
      }
      // The server starts only after the edits are written, so the plug-in reads the edited files
      // when it enables.
      server = start(folder);
      server.tick();
   }
}
