/*
 * Checks two menu behaviours that depend on server start-up. The first restarts the server in its
 * own folder with a floodgate plugin, marks the player as a Bedrock player, and expects the rename
 * prompt in chat rather than on the action bar, then reads the typed name. The second deletes a
 * key from gui.yml while the server is down and expects the start to write the shipped value back.
 */
package me.selsarel.upgradeablehoppers.core.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.ClickType;
import org.geysermc.floodgate.api.FloodgateApi;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.PlayerServerBase;
import standin.StandInServer;
import standin.world.PlayerImpl;

class BedrockFormsTest extends PlayerServerBase {

   @Test
   void bedrockPlayerRenamesThroughTheForm() throws Exception {
      server.stop();
      File floodgate = new File(folder, "floodgate");
      floodgate.mkdirs();
      Files.writeString(new File(floodgate, "plugin.yml").toPath(), "name: floodgate\nmain: org.geysermc.floodgate.FloodgateStandIn\nversion: 1.0\n");
      // A separate "bedrock" folder keeps this server's files apart from the shared one.
      server = StandInServer.start(new File(folder, "bedrock"), new File(System.getProperty("plugin.hoppers", "target/classes")), floodgate);
      server.tick();
      settle();

      PlayerImpl player = owner("Steve");
      // The player is registered as Bedrock only after joining, so the menu opened below takes the
      // Bedrock path.
      FloodgateApi.getInstance().addBedrockPlayer(player.getUniqueId());
      Block block = placeHopper(player, 0, 0);
      player.rightClick(block, BlockFace.UP);
      settle();
      // Slot 4 of the hopper menu starts the rename prompt.
      player.clickSlot(4, ClickType.LEFT);
      settle();
      assertTrue(player.getMessages().contains("§aEnter a name\n§7Type it in chat, or type cancel."), player.getMessages().toString());
      // No action-bar text may appear; the whole prompt arrives as one chat message.
      assertTrue(player.getActionBars().isEmpty(), player.getActionBars().toString());
      player.chat("Bedrock Box");
      settle();
      // The space in "Bedrock Box" is not kept: the stored name is "BedrockBox".
      assertEquals("BedrockBox", hopper(block).getName());
   }

   @Test
   void guiFilesGetTheShippedKeysAtStart() throws Exception {
      File gui = new File(folder, "plugins/UpgradeableHoppers/gui.yml");
      server.stop();
      String line = "    failure_max: \"&cThis upgrade is at its highest level.\"\n";
      String shipped = Files.readString(gui.toPath());
      // Confirms the line really is in the shipped file, so the replace below actually removes it.
      assertTrue(shipped.contains(line));
      Files.writeString(gui.toPath(), shipped.replace(line, ""));
      server = start(folder);
      server.tick();
      settle();
      // The key is read back from disk, so the value must have been written into the file, not
      // only held in memory.
      assertEquals("&cThis upgrade is at its highest level.", YamlConfiguration.loadConfiguration(gui).getString("hopper_main.messages.failure_max"));
   }
}
