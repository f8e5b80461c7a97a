// Stand-in for the server's world state (used by the org.bukkit.Bukkit / Server stand-in): worlds, players, entities,
// inventories, profiles and boss bars in memory, plus the test actions of the game that belong to no one
// player (vanilla hopper moves and pickups). s1's server calls tick() every tick on the main thread and reset()
// when a server stops or starts anew.
package standin.world;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import com.destroystokyo.paper.entity.ai.MobGoals;
import com.destroystokyo.paper.profile.PlayerProfile;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public final class Universe {
   private static final Map<String, WorldImpl> worlds = new LinkedHashMap<>();
   private static final Map<UUID, PlayerImpl> players = new LinkedHashMap<>();
   private static final Queue<Runnable> mainThread = new ConcurrentLinkedQueue<>();
   private static final MobGoals mobGoals = new Entities.Goals();

   private Universe() {
   }

   // ---- worlds

   public static synchronized List<World> getWorlds() {
      return new ArrayList<>(worlds.values());
   }

   public static synchronized World getWorld(String name) {
      return worlds.get(name);
   }

   public static synchronized World getWorld(UUID id) {
      for (WorldImpl world : worlds.values()) {
         if (world.getUID().equals(id)) {
            return world;
         }
      }
      return null;
   }

   /** Creates (or returns) the world of that name; a new world fires WorldLoadEvent when a server runs. */
   public static WorldImpl createWorld(String name) {
      WorldImpl world;
      synchronized (Universe.class) {
         world = worlds.get(name);
         if (world != null) {
            return world;
         }
         world = new WorldImpl(name);
         worlds.put(name, world);
      }
      call(new WorldLoadEvent(world));
      return world;
   }

   /** Fires WorldUnloadEvent; unless cancelled, or players are in it, the world's chunks unload and it goes. */
   public static boolean unloadWorld(World world, boolean save) {
      if (!(world instanceof WorldImpl impl) || getWorld(world.getName()) != world || !world.getPlayers().isEmpty()) {
         return false;
      }
      if (call(new WorldUnloadEvent(world)).isCancelled()) {
         return false;
      }
      impl.unloadAll();
      synchronized (Universe.class) {
         worlds.remove(world.getName());
      }
      return true;
   }

   // ---- players and entities

   /** Test action: a player joins (the offline-mode id of the name); fires PlayerJoinEvent. */
   public static PlayerImpl join(String name) {
      return join(offlineId(name), name);
   }

   /** Test action: a player joins at the first world's spawn (where they left, when they come back); fires PlayerJoinEvent. */
   public static PlayerImpl join(UUID id, String name) {
      PlayerImpl player;
      synchronized (Universe.class) {
         player = players.get(id);
         if (player != null && player.isOnline()) {
            throw new IllegalStateException(name + " is already online");
         }
         if (player == null) {
            if (worlds.isEmpty()) {
               throw new IllegalStateException("No world to join");
            }
            player = new PlayerImpl(worlds.values().iterator().next(), id, name);
            players.put(id, player);
         }
      }
      player.join();
      return player;
   }

   public static synchronized Player getPlayer(UUID id) {
      PlayerImpl player = players.get(id);
      return player != null && player.isOnline() ? player : null;
   }

   public static synchronized Player getPlayerExact(String name) {
      for (PlayerImpl player : players.values()) {
         if (player.isOnline() && player.getName().equalsIgnoreCase(name)) {
            return player;
         }
      }
      return null;
   }

   /** The online player of that name, else the online player whose name starts with it most closely. */
   public static synchronized Player getPlayer(String name) {
      Player exact = getPlayerExact(name);
      if (exact != null) {
         return exact;
      }
      Player found = null;
      int delta = Integer.MAX_VALUE;
      for (PlayerImpl player : players.values()) {
         String playerName = player.getName();
         if (player.isOnline() && playerName.toLowerCase().startsWith(name.toLowerCase()) && playerName.length() - name.length() < delta) {
            found = player;
            delta = playerName.length() - name.length();
         }
      }
      return found;
   }

   public static synchronized Collection<? extends Player> getOnlinePlayers() {
      List<Player> online = new ArrayList<>();
      for (PlayerImpl player : players.values()) {
         if (player.isOnline()) {
            online.add(player);
         }
      }
      return Collections.unmodifiableList(online);
   }

   public static synchronized OfflinePlayer getOfflinePlayer(UUID id) {
      PlayerImpl player = players.get(id);
      return player != null ? player : new OfflinePlayerImpl(id, null);
   }

   /** The player who joined under that name (case ignored), else one with the offline-mode id of the name. */
   public static synchronized OfflinePlayer getOfflinePlayer(String name) {
      for (PlayerImpl player : players.values()) {
         if (player.getName().equalsIgnoreCase(name)) {
            return player;
         }
      }
      return new OfflinePlayerImpl(offlineId(name), name);
   }

   private static UUID offlineId(String name) {
      return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
   }

   public static synchronized Entity getEntity(UUID id) {
      for (WorldImpl world : worlds.values()) {
         EntityImpl entity = world.findEntity(id);
         if (entity != null) {
            return entity;
         }
      }
      return null;
   }

   // ---- inventories, profiles, goals, boss bars

   public static Inventory createInventory(InventoryHolder holder, int size, String title) {
      if (size < 9 || size > 54 || size % 9 != 0) {
         throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
      }
      return new InventoryImpl(InventoryType.CHEST, size, title, () -> holder, null);
   }

   public static Inventory createInventory(InventoryHolder holder, InventoryType type) {
      return createInventory(holder, type, null);
   }

   public static Inventory createInventory(InventoryHolder holder, InventoryType type, String title) {
      return switch (type) {
         case FURNACE, BLAST_FURNACE, SMOKER -> new Inventories.Furnaces(type, () -> holder, null);
         case BREWING -> new Inventories.Brewer(() -> holder, null);
         case WORKBENCH, CRAFTING -> new Inventories.Crafting(type, () -> holder);
         default -> new InventoryImpl(type, type.getDefaultSize(), title, () -> holder, null);
      };
   }

   public static PlayerProfile createProfile(UUID id, String name) {
      return new ProfileImpl(id, name);
   }

   public static MobGoals getMobGoals() {
      return mobGoals;
   }

   public static BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
      return new BossBarImpl(title, color, style, flags);
   }

   // ---- test actions without a player

   /**
    * Test action: a vanilla hopper (or dropper) moves one item from the first slot it can into the destination.
    * InventoryMoveItemEvent fires with a copy of the item; cancelled, the source keeps it. Returns whether one moved.
    */
   public static boolean moveItem(Inventory source, Inventory destination, boolean sourceInitiated) {
      for (int i = 0; i < source.getSize(); i++) {
         ItemStack stack = source.getItem(i);
         if (stack == null) {
            continue;
         }
         ItemStack original = stack.clone();
         ItemStack one = stack.clone();
         one.setAmount(1);
         stack.setAmount(stack.getAmount() - 1);
         InventoryMoveItemEvent event = call(new InventoryMoveItemEvent(source, one, destination, sourceInitiated));
         if (event.isCancelled()) {
            source.setItem(i, original);
            return false;
         }
         if (destination.addItem(event.getItem()).isEmpty()) {
            return true;
         }
         source.setItem(i, original);
      }
      return false;
   }

   /**
    * Test action: a vanilla hopper takes in an item entity above it. InventoryPickupItemEvent fires; unless cancelled
    * what fits goes into the hopper and the rest stays on the entity. Returns whether anything was taken.
    */
   public static boolean hopperPickup(Inventory hopper, Item item) {
      if (item.isDead()) {
         return false;
      }
      if (call(new InventoryPickupItemEvent(hopper, item)).isCancelled()) {
         return false;
      }
      ItemStack stack = item.getItemStack();
      int left = hopper.addItem(stack.clone()).values().stream().mapToInt(ItemStack::getAmount).sum();
      if (left == stack.getAmount()) {
         return false;
      }
      if (left == 0) {
         item.remove();
      } else {
         stack.setAmount(left);
      }
      return true;
   }

   // ---- server hooks

   /** One server tick: finishes queued main-thread work (Paper async chunk loads), then ages every entity. */
   public static void tick() {
      Runnable task;
      while ((task = mainThread.poll()) != null) {
         task.run();
      }
      for (World world : getWorlds()) {
         ((WorldImpl) world).tick();
      }
   }

   /** Forgets all worlds, players, entities and queued work. */
   public static synchronized void reset() {
      worlds.clear();
      players.clear();
      mainThread.clear();
   }

   /** Fires the event through the running server's plug-in manager (nothing to fire to without a server). */
   static <E extends Event> E call(E event) {
      if (Bukkit.getServer() != null) {
         Bukkit.getPluginManager().callEvent(event);
      }
      return event;
   }

   /** Runs the task on the main thread: now when allowed and already there (or no server runs), else on the next tick. */
   static void onMainThread(Runnable task, boolean nowIfOnMain) {
      if (Bukkit.getServer() == null || nowIfOnMain && Bukkit.isPrimaryThread()) {
         task.run();
      } else {
         mainThread.add(task);
      }
   }
}
