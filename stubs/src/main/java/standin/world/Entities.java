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
      private double base;

      AttributeImpl(Attribute attribute) {
         this.attribute = attribute;
         this.base = attribute.getDefaultValue();
      }

      @Override
      public Attribute getAttribute() {
         return attribute;
      }

      @Override
      public double getBaseValue() {
         return base;
      }

      @Override
      public void setBaseValue(double value) {
         base = value;
      }

      @Override
      public double getValue() {
         return base;
      }

      @Override
      public double getDefaultValue() {
         return attribute.getDefaultValue();
      }
   }

   /** A mob's current path: a test or plug-in sets one with moveTo, stopPathfinding drops it. */
   static final class PathfinderImpl implements Pathfinder {
      private final Mob mob;
      private Location destination;

      PathfinderImpl(Mob mob) {
         this.mob = mob;
      }

      @Override
      public Mob getEntity() {
         return mob;
      }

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
         destination = location == null ? null : location.clone();
         return destination != null;
      }
   }

   static final class Goals implements MobGoals {
      @Override
      public void removeAllGoals(Mob mob) {
         ((MobImpl) mob).goals = false;
      }

      @Override
      public boolean hasGoals(Mob mob) {
         return ((MobImpl) mob).goals;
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
