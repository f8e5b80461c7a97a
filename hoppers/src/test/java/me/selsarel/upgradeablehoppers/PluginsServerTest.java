package me.selsarel.upgradeablehoppers;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;

import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import standin.StandInServer;
import standin.world.PlayerImpl;

/**
 * Starts the server with outside plug-ins' stand-ins (test resource folders /standin/NAME holding a plugin.yml) next to this
 * plug-in, as a server does with their jars, after editing lines of its files. Plug-in classes and their statics are shared
 * by every start in one JVM, so a test class keeps one set of files.
 */
public abstract class PluginsServerTest extends ServerTest {

   /** Folder names under /standin of the plug-ins in the server at start. */
   protected String[] standIns() {
      return new String[0];
   }

   /** Pairs of config.yml text: the line as shipped, then its replacement. */
   protected String[] config() {
      return new String[0];
   }

   /** Pairs of hoppers.yml text, as config(). */
   protected String[] hoppers() {
      return new String[0];
   }

   /** Pairs of text of the English chat language file, as config(). */
   protected String[] language() {
      return new String[0];
   }

   @Override
   @BeforeEach
   void startServer() {
      try {
         // Uses the same build folder as ServerTest.start: the plugin.hoppers system property, or
         // target/classes when it is not set.
         File plugin = new File(System.getProperty("plugin.hoppers", "target/classes"));
         edit(plugin, "config.yml", config());
         edit(plugin, "hoppers.yml", hoppers());
         edit(plugin, "Language/upgradeablehoppers-chat-en.yml", language());
         StandInServer started = new StandInServer(folder).addPluginSource(plugin);
         for (String name : standIns()) {
            started.addPluginSource(standIn(name));
         }
         server = started.start();
      } catch (Exception ex) {
         throw new IllegalStateException(ex);
      }
      server.tick();
   }

   private void edit(File plugin, String name, String[] edits) throws Exception {
      // An empty list writes nothing, so the plug-in keeps its shipped file.
      if (edits.length > 0) {
         // Edits always start from the build folder's file, so each start applies them to the
         // shipped text.
         String yml = Files.readString(new File(plugin, name).toPath());
         for (int i = 0; i < edits.length; i += 2) {
            // Pairs apply in order, each to the result of the one before, and replace every match.
            // A pair whose text is not found silently changes nothing.
            yml = yml.replace(edits[i], edits[i + 1]);
         }
         File file = new File(folder, "plugins/UpgradeableHoppers/" + name);
         file.getParentFile().mkdirs();
         Files.writeString(file.toPath(), yml);
      }
   }

   protected static File standIn(String name) {
      try {
         // A missing resource folder makes getResource return null. The NullPointerException that
         // follows is caught and rethrown as IllegalStateException.
         return new File(PluginsServerTest.class.getResource("/standin/" + name).toURI());
      } catch (Exception ex) {
         throw new IllegalStateException(ex);
      }
   }

   /** The player places an upgradeable hopper of the type on stone at x, 64, z; its block is at y 65. */
   protected HopperImpl placeHopper(PlayerImpl player, String type, int x, int z) {
      // The permission is granted before the give, so the player is allowed up to 5 hoppers when
      // placing.
      player.setPermission("uhoppers.hoppers.5", true);
      server.dispatchConsoleCommand("hoppers admin give " + player.getName() + " " + type + " 1");
      server.tick();
      Block ground = world().getBlockAt(x, 64, z);
      ground.setType(Material.STONE);
      Block placed = player.placeBlock(ground, BlockFace.UP);
      server.tick();
      // Null when the plug-in registered no hopper at the placed block.
      return UpgradeableHoppers.getInstance().getDatabase().getHopper(placed.getLocation());
   }

   protected static int count(Inventory inventory, Material material) {
      int amount = 0;
      for (ItemStack item : inventory.getContents()) {
         // Empty slots and other materials add 0. For example, stacks of 64 and 10 iron ingots
         // count as 74.
         amount += item != null && item.getType() == material ? item.getAmount() : 0;
      }
      return amount;
   }
}
