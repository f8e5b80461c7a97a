/*
 * Checks that arming link mode from the hopper menu draws coloured dust outlines: green around the
 * hopper and red around each block it links to. The test collects the recorded particle calls and
 * turns each into "COLOUR@x,y,z" so corners can be looked up in a set.
 */
package me.selsarel.upgradeablehoppers.hopper.display;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

import me.selsarel.upgradeablehoppers.HopperWorld;

class HopperOutlineDisplayTest extends HopperWorld {

   @Test
   void armingLinkModeOutlinesTheHopperAndItsLinkedBlocks() {
      Block block = place("normal", 0, 65, 0);
      hopper(block).addLink(block(2, 65, 0, Material.CHEST), alex);
      alex.rightClick(block, BlockFace.UP);
      server.tick();

      // Slot 10 of the menu arms link mode; the outline needs ticks to run after that.
      alex.clickSlot(10, ClickType.LEFT);
      server.tick(2);

      Set<String> points = alex.getRecorded().stream().filter(r -> r.what().equals("particle"))
            .map(r -> color(r.args().get(7)) + "@" + xyz((Location) r.args().get(1))).collect(Collectors.toSet());
      // Opposite corners of the block at 0,65,0 are 0,65,0 and 1,66,1.
      assertTrue(points.contains("GREEN@0.0,65.0,0.0") && points.contains("GREEN@1.0,66.0,1.0"), points::toString);
      assertTrue(points.contains("RED@2.0,65.0,0.0") && points.contains("RED@3.0,66.0,1.0"), points::toString);
   }

   private static String xyz(Location at) {
      return at.getX() + "," + at.getY() + "," + at.getZ();
   }

   private static String color(Object dust) {
      Color color = ((Particle.DustOptions) dust).getColor();
      // Colours other than green and red keep their own text, so a wrong colour appears in the
      // failure message.
      return color.equals(Color.GREEN) ? "GREEN" : color.equals(Color.RED) ? "RED" : color.toString();
   }
}
