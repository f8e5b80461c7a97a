// Stand-in for the server's smaller entity parts: attributes, Paper path finder and mob goals, experience orbs,
// arrows and minecarts.
package standin.world;

import java.util.UUID;
import com.destroystokyo.paper.entity.Pathfinder;
import com.destroystokyo.paper.entity.ai.MobGoals;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Mob;
import org.bukkit.projectiles.ProjectileSource;

final class Entities {
   private Entities() {
   }

   static final class AttributeImpl implements AttributeInstance {
      private final Attribute attribute;

      AttributeImpl(Attribute attribute) {
         this.attribute = attribute;
      }

      @Override
      public double getValue() {
         // Always the attribute's default value in this stub, whatever the base value or
         // modifiers, where the server returns the computed value.
         return attribute.getDefaultValue();
      }
   }

   /** A mob's current path: a test or plug-in sets one with moveTo, stopPathfinding drops it. */
   static final class PathfinderImpl implements Pathfinder {
      private Location destination;

      @Override
      public void stopPathfinding() {
         destination = null;
      }

      @Override
      public boolean hasPath() {
         return destination != null;
      }

      @Override
      public boolean moveTo(Location location) {
         // Any non-null location counts as a path here, and the mob never moves; Paper's path
         // finder computes a route and returns false when none is found.
         destination = location == null ? null : location.clone();
         return destination != null;
      }
   }

   static final class Goals implements MobGoals {
      @Override
      public void removeAllGoals(Mob mob) {
         ((MobImpl) mob).goals = false;
      }
   }

   static final class Orb extends EntityImpl implements ExperienceOrb {
      private int experience;

      Orb(WorldImpl world, Location location) {
         super(world, location, EntityType.EXPERIENCE_ORB, UUID.randomUUID());
      }

      @Override
      public int getExperience() {
         return experience;
      }

      @Override
      public void setExperience(int value) {
         experience = value;
      }
   }

   static final class ArrowImpl extends EntityImpl implements Arrow {
      private ProjectileSource shooter;

      ArrowImpl(WorldImpl world, Location location) {
         super(world, location, EntityType.ARROW, UUID.randomUUID());
      }

      @Override
      public ProjectileSource getShooter() {
         return shooter;
      }

      @Override
      public void setShooter(ProjectileSource source) {
         shooter = source;
      }
   }

   static final class MinecartImpl extends EntityImpl implements Minecart {
      MinecartImpl(WorldImpl world, Location location, EntityType type) {
         super(world, location, type, UUID.randomUUID());
      }
   }
}
