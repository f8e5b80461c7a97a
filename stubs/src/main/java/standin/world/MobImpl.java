// Stand-in for the server's mobs (org.bukkit.entity.Mob): a living entity with AI goals and a path.
package standin.world;

import java.util.UUID;
import com.destroystokyo.paper.entity.Pathfinder;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;

public class MobImpl extends LivingEntityImpl implements Mob {
   private final Entities.PathfinderImpl pathfinder = new Entities.PathfinderImpl();
   boolean goals = true;

   MobImpl(WorldImpl world, Location location, EntityType type) {
      super(world, location, type, UUID.randomUUID());
   }

   @Override
   public Pathfinder getPathfinder() {
      return pathfinder;
   }

   static final class ZombieImpl extends MobImpl implements org.bukkit.entity.Zombie {
      ZombieImpl(WorldImpl world, Location location, EntityType type) { super(world, location, type); }
   }

   static final class CowImpl extends MobImpl implements org.bukkit.entity.Cow {
      CowImpl(WorldImpl world, Location location, EntityType type) { super(world, location, type); }
   }

   static final class CreeperImpl extends MobImpl implements org.bukkit.entity.Creeper {
      /**
       * This only marks the Creeper type: no fuse or explosion ever happens here, unlike a creeper
       * on the server.
       */
      CreeperImpl(WorldImpl world, Location location, EntityType type) { super(world, location, type); }
   }

   static final class WitherSkeletonImpl extends MobImpl implements org.bukkit.entity.WitherSkeleton {
      WitherSkeletonImpl(WorldImpl world, Location location, EntityType type) { super(world, location, type); }
   }

   /** Whether the mob still has its AI goals (Paper MobGoals.removeAllGoals clears them). */
   public boolean hasGoals() {
      return goals;
   }
}
