/*
 * Starts the server together with placeholder, permission, skin and two hologram plug-ins and
 * checks that the core uses them. The overrides pick the plug-ins and rewrite one config line and
 * one language line; each array pairs the shipped text with what this class uses. The test then
 * checks a filled placeholder in the give message, the owner limit on placement, and which
 * hologram provider is active.
 */
package me.selsarel.upgradeablehoppers.core.integration;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.PluginsServerTest;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.integration.hologram.provider.CmiHologramProvider;
import standin.world.PlayerImpl;

/**
 * J81, J82, J85: with PlaceholderAPI, LuckPerms and hologram plug-ins present, placeholders are filled in chat messages,
 * the permission limit still holds, and the first hologram plug-in in order is used.
 */
class CoreIntegrationsTest extends PluginsServerTest {

   @Override
   protected String[] standIns() {
      return new String[]{"placeholderapi", "luckperms", "skinsrestorer", "decentholograms", "cmi"};
   }

   @Override
   protected String[] config() {
      // Holograms are switched on so a hologram provider is chosen and enabled.
      return new String[]{"holograms:\n    enabled: false", "holograms:\n    enabled: true"};
   }

   @Override
   protected String[] language() {
      // The give message gains %player_name%, which must reach the player filled in as "Alex".
      return new String[]{"&aYou received", "&a%player_name% received"};
   }

   @Test
   void outsidePluginsServeTheCore() {
      server.tick(3);
      PlayerImpl alex = join("Alex");
      // A limit of 1 lets the first placement through and blocks the second.
      alex.setPermission("uhoppers.hoppers.1", true);
      server.dispatchConsoleCommand("hoppers admin give Alex normal 2");
      server.tick();
      assertTrue(alex.getMessages().contains("§aAlex received 2 hopper(s)."), alex.getMessages().toString());

      world().getBlockAt(0, 64, 0).setType(Material.STONE);
      world().getBlockAt(3, 64, 0).setType(Material.STONE);
      assertNotNull(alex.placeBlock(world().getBlockAt(0, 64, 0), BlockFace.UP));
      server.tick();
      // The second placement returns null: the limit of 1 still holds with LuckPerms loaded.
      assertNull(alex.placeBlock(world().getBlockAt(3, 64, 0), BlockFace.UP));

      // Both decentholograms and cmi are loaded; the provider must be the CMI one.
      assertInstanceOf(CmiHologramProvider.class, PluginCore.getInstance().getHologramProvider());
      assertTrue(PluginCore.getInstance().getHologramProvider().isEnabled());
   }
}
