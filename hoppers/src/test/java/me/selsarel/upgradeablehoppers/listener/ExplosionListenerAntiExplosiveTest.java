/*
 * Checks that, with anti-explosive switched on in config.yml, an explosion centred on an
 * upgradeable hopper leaves both the hopper block and its plugin record in place.
 */
package me.selsarel.upgradeablehoppers.listener;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.HopperWorld;

class ExplosionListenerAntiExplosiveTest extends HopperWorld {

   @Override
   protected String[] edits() {
      // The entries are read as file, text to find and replacement, so this flips the
      // anti-explosive setting from false to true before the plugin starts.
      return new String[]{"config.yml", "anti-explosive: false", "anti-explosive: true"};
   }

   @Test
   void antiExplosiveKeepsTheHopperOutOfTheBlast() {
      Block block = place("normal", 0, 65, 0);

      world().explode(block.getLocation(), 2, null);

      assertEquals(Material.HOPPER, block.getType());
      assertNotNull(hopper(block));
   }
}
