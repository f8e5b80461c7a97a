/*
 * Registers one land level with a requirement that counts upgradeable hoppers, then checks its
 * progress text as hoppers are placed inside and outside the land and one is broken. The level is
 * configured once for the class in a BeforeAll hook through the static LANDS handle.
 */
package me.selsarel.upgradeablehoppers.transfer.claims.lands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import me.selsarel.lands.api.land.Land;
import me.selsarel.lands.api.levels.Level;
import me.selsarel.lands.api.levels.requirement.CachedRequirement;
import standin.world.PlayerImpl;

/**
 * J78: a Lands level can require a number of upgradeable hoppers in the land; the count follows placing and breaking.
 */
class LandsHopperRequirementsTest extends LandsServer {

   /**
    * The hook and the test share this object, so the test reads requirements from the level it
    * registered.
    */
   private static final Level LEVEL = new Level("2");

   @BeforeAll
   static void configureLevel() {
      YamlConfiguration section = new YamlConfiguration();
      // The required value 2 becomes the denominator of the progress text, and the title's & codes
      // come back as § in getName.
      section.set("requirements.upgradeablehoppers.hoppers.required", 2);
      section.set("requirements.upgradeablehoppers.hoppers.title", "&eHoppers");
      LANDS.getLevelsHandler().addLandLevel(LEVEL, section);
   }

   @Test
   void landLevelRequiresHoppersInTheLand() {
      PlayerImpl alex = join("Alex");
      // The land claims only chunk 0, x 0 to 15.
      Land land = land(alex, new int[]{0});
      placeHopper(alex, "normal", 1, 1);
      List<CachedRequirement> requirements = LEVEL.getRequirements();
      // Only the hoppers requirement was configured, so the list holds one entry.
      assertEquals(1, requirements.size());
      CachedRequirement requirement = requirements.get(0);
      assertEquals("§eHoppers", requirement.getName());
      // One hopper at 1, 1 lies inside the land, out of 2 required.
      assertEquals("1/2", requirement.getProgressDisplay(land));

      placeHopper(alex, "normal", 3, 3);
      // x 40 lies in chunk 2, outside the land, so only the hopper at 3, 3 raises the count to
      // 2/2.
      placeHopper(alex, "normal", 40, 3);
      assertEquals("2/2", requirement.getProgressDisplay(land));
      alex.breakBlock(world().getBlockAt(1, 65, 1));
      // One tick lets the break handling lower the count to 1/2.
      server.tick();
      assertEquals("1/2", requirement.getProgressDisplay(land));
   }
}
