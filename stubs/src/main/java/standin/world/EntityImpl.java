// Stand-in for the server's entities (org.bukkit.entity.Entity): position, age, removal, name, metadata and persistent data.
package standin.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Mob;
import org.bukkit.event.entity.EntityTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.permissions.Permission;
import org.bukkit.persistence.PersistentDataContainer;

public abstract class EntityImpl implements Entity {
   private static final AtomicInteger IDS = new AtomicInteger();

   private final int id = IDS.incrementAndGet();
   private final UUID uuid;
   private final EntityType type;
   WorldImpl world;
   Location location;
   private int ticksLived;
   private boolean dead;
   private String customName;
   private boolean customNameVisible;
   private final DataContainer data = new DataContainer();
   private final Map<String, List<MetadataValue>> metadata = new LinkedHashMap<>();
   private final Map<String, Boolean> permissions = new HashMap<>();
   private boolean op;
   final List<String> messages = new CopyOnWriteArrayList<>();

   EntityImpl(WorldImpl world, Location location, EntityType type, UUID uuid) {
      this.world = world;
      this.location = location.clone();
      this.location.setWorld(world);
      this.type = type;
      this.uuid = uuid;
   }

   /**
    * Only these entity classes can be spawned here, and any other type throws; the server's
    * spawnEntity accepts every spawnable type.
    */
   static EntityImpl create(WorldImpl world, Location location, EntityType type) {
      Class<?> cls = type.getEntityClass();
      if (cls == Mob.class) {
         return new MobImpl(world, location, type);
      } else if (cls == org.bukkit.entity.Zombie.class) {
         return new MobImpl.ZombieImpl(world, location, type);
      } else if (cls == org.bukkit.entity.Cow.class) {
         return new MobImpl.CowImpl(world, location, type);
      } else if (cls == org.bukkit.entity.Creeper.class) {
         return new MobImpl.CreeperImpl(world, location, type);
      } else if (cls == org.bukkit.entity.WitherSkeleton.class) {
         return new MobImpl.WitherSkeletonImpl(world, location, type);
      } else if (cls == LivingEntity.class) {
         return new LivingEntityImpl(world, location, type, UUID.randomUUID());
      } else if (cls == ExperienceOrb.class) {
         return new Entities.Orb(world, location);
      } else if (cls == Arrow.class) {
         return new Entities.ArrowImpl(world, location);
      } else if (cls == Minecart.class) {
         return new Entities.MinecartImpl(world, location, type);
      }
      throw new IllegalArgumentException("Cannot spawn an entity for " + type);
   }

   @Override
   public UUID getUniqueId() {
      return uuid;
   }

   @Override
   public EntityType getType() {
      return type;
   }

   @Override
   public Location getLocation() {
      return location.clone();
   }

   @Override
   public Location getLocation(Location loc) {
      if (loc != null) {
         loc.setWorld(world);
         loc.setX(location.getX());
         loc.setY(location.getY());
         loc.setZ(location.getZ());
         loc.setYaw(location.getYaw());
         loc.setPitch(location.getPitch());
      }
      return loc;
   }

   /** Test action: the entity moves to a place by itself (walking, falling); no event. */
   public void setLocation(Location to) {
      boolean present = world.findEntity(uuid) == this;
      if (present) {
         world.removeEntity(this);
      }
      if (to.getWorld() != null) {
         world = (WorldImpl) to.getWorld();
      }
      location = to.clone();
      location.setWorld(world);
      if (present) {
         world.addEntity(this);
      }
   }

   @Override
   public WorldImpl getWorld() {
      return world;
   }

   @Override
   public boolean teleport(Location location) {
      return teleport(location, TeleportCause.PLUGIN);
   }

   @Override
   public boolean teleport(Location destination, TeleportCause cause) {
      if (dead) {
         return false;
      }
      EntityTeleportEvent event = Universe.call(new EntityTeleportEvent(this, getLocation(), destination.clone()));
      if (event.isCancelled() || event.getTo() == null) {
         return false;
      }
      setLocation(event.getTo());
      return true;
   }

   @Override
   public boolean teleport(Entity destination) {
      return teleport(destination.getLocation());
   }

   @Override
   public CompletableFuture<Boolean> teleportAsync(Location location) {
      return teleportAsync(location, TeleportCause.PLUGIN);
   }

   @Override
   public CompletableFuture<Boolean> teleportAsync(Location location, TeleportCause cause) {
      // The future is already complete when it is returned, whereas Paper may complete it later,
      // after loading the destination chunk.
      return CompletableFuture.completedFuture(teleport(location, cause));
   }

   @Override
   public void remove() {
      dead = true;
      world.removeEntity(this);
   }

   void markDead() {
      dead = true;
   }

   @Override
   public boolean isDead() {
      return dead;
   }

   @Override
   public boolean isValid() {
      return !dead && world.findEntity(uuid) == this && world.inLoadedChunk(this);
   }

   void tick() {
      ticksLived++;
   }

   @Override
   public int getTicksLived() {
      return ticksLived;
   }

   @Override
   public String getCustomName() {
      return customName;
   }

   @Override
   public void setCustomName(String name) {
      customName = name == null || name.isEmpty() ? null : name;
   }

   @Override
   public boolean isCustomNameVisible() {
      return customNameVisible;
   }

   @Override
   public void setCustomNameVisible(boolean flag) {
      customNameVisible = flag;
   }

   @Override
   public PersistentDataContainer getPersistentDataContainer() {
      return data;
   }

   @Override
   public synchronized void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
      List<MetadataValue> values = metadata.computeIfAbsent(metadataKey, k -> new ArrayList<>());
      values.removeIf(v -> v.getOwningPlugin() == newMetadataValue.getOwningPlugin());
      values.add(newMetadataValue);
   }

   @Override
   public synchronized boolean hasMetadata(String metadataKey) {
      return metadata.containsKey(metadataKey);
   }

   /** The custom name, else the kind's name ("Cave Spider"). */
   @Override
   public String getName() {
      if (customName != null) {
         return customName;
      }
      StringBuilder name = new StringBuilder();
      for (String word : type.name().split("_")) {
         name.append(name.length() > 0 ? " " : "").append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.ROOT));
      }
      return name.toString();
   }

   @Override
   public Server getServer() {
      return Bukkit.getServer();
   }

   /**
    * Every entity keeps the text so that tests can read it through getMessages; the server
    * discards messages sent to entities that are not players.
    */
   @Override
   public void sendMessage(String message) {
      if (message != null) {
         messages.add(message);
      }
   }

   /** Chat and system messages sent to this entity or player, in order (components as their plain text). */
   public List<String> getMessages() {
      return messages;
   }

   /** Test setting: an explicit permission for this entity or player (case ignored); its plugin.yml children follow it. */
   public void setPermission(String node, boolean value) {
      permissions.put(node.toLowerCase(Locale.ROOT), value);
   }

   /** Test setting: drops an explicit permission, so the plugin.yml default applies again. */
   public void unsetPermission(String node) {
      permissions.remove(node.toLowerCase(Locale.ROOT));
   }

   private static Permission registered(String node) {
      return Bukkit.getServer() == null ? null : Bukkit.getPluginManager().getPermission(node);
   }

   /** The explicit value of a node: set on it, or inherited from an explicitly set parent through plugin.yml children. */
   private Boolean explicit(String node) {
      Boolean direct = permissions.get(node);
      if (direct != null) {
         return direct;
      }
      for (Map.Entry<String, Boolean> e : permissions.entrySet()) {
         Boolean inherited = childValue(e.getKey(), e.getValue(), node, new LinkedHashSet<>());
         if (inherited != null) {
            return inherited;
         }
      }
      return null;
   }

   private static Boolean childValue(String parent, boolean value, String node, java.util.Set<String> seen) {
      Permission permission = seen.add(parent) ? registered(parent) : null;
      if (permission == null) {
         return null;
      }
      for (Map.Entry<String, Boolean> child : permission.getChildren().entrySet()) {
         String childName = child.getKey().toLowerCase(Locale.ROOT);
         boolean childValue = child.getValue() == value;
         if (childName.equals(node)) {
            return childValue;
         }
         Boolean deeper = childValue(childName, childValue, node, seen);
         if (deeper != null) {
            return deeper;
         }
      }
      return null;
   }

   @Override
   public boolean isPermissionSet(String name) {
      return explicit(name.toLowerCase(Locale.ROOT)) != null;
   }

   @Override
   public boolean isPermissionSet(Permission perm) {
      return isPermissionSet(perm.getName());
   }

   @Override
   public boolean hasPermission(String name) {
      String node = name.toLowerCase(Locale.ROOT);
      Boolean value = explicit(node);
      if (value != null) {
         return value;
      }
      Permission permission = registered(node);
      return permission != null ? permission.getDefault().getValue(isOp()) : isOp();
   }

   @Override
   public boolean hasPermission(Permission perm) {
      Boolean value = explicit(perm.getName().toLowerCase(Locale.ROOT));
      return value != null ? value : perm.getDefault().getValue(isOp());
   }

   @Override
   public java.util.Set<org.bukkit.permissions.PermissionAttachmentInfo> getEffectivePermissions() {
      // Only explicitly set nodes are listed, each with no attachment; the server also lists the
      // defaults and the children of set permissions.
      java.util.Set<org.bukkit.permissions.PermissionAttachmentInfo> set = new LinkedHashSet<>();
      permissions.forEach((node, value) -> set.add(new org.bukkit.permissions.PermissionAttachmentInfo(node, value)));
      return set;
   }

   @Override
   public boolean isOp() {
      return op;
   }

   @Override
   public void setOp(boolean value) {
      op = value;
   }

   @Override
   public String toString() {
      return getClass().getSimpleName() + "{" + type + ", id=" + id + ", " + location + "}";
   }
}
