// Stand-in for the server's players (org.bukkit.entity.Player): joins and quits, permissions, recorded messages, open
// inventory views, conversations, and the test actions a player performs in the game (place, break, click, chat, pick up).
package standin.world;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.conversations.Conversation;
import standin.ConversationTracker;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.Plugin;

public final class PlayerImpl extends LivingEntityImpl implements Player {
   private final String name;
   private String displayName;
   private boolean online;
   private boolean sneaking;
   private long firstPlayed;
   private GameMode gameMode = GameMode.SURVIVAL;
   private int level;
   private String locale = "en_us";
   private final List<String> actionBars = new CopyOnWriteArrayList<>();
   private final List<Recorded> recorded = new CopyOnWriteArrayList<>();
   private final Inventories.PlayerInv inventory;
   private final ViewImpl ownView;
   private ViewImpl view;
   private ItemStack cursor;
   private final ConversationTracker conversations = new ConversationTracker();
   private final Spigot spigot = new Spigot() {
      @Override
      public void sendMessage(BaseComponent... components) {
         // Messages are kept as plain text in the messages list instead of going to a client, so
         // toPlainText drops their colours and formatting.
         messages.add(BaseComponent.toPlainText(components));
      }

      @Override
      public void sendMessage(ChatMessageType position, BaseComponent... components) {
         (position == ChatMessageType.ACTION_BAR ? actionBars : messages).add(BaseComponent.toPlainText(components));
      }
   };

   PlayerImpl(WorldImpl world, UUID id, String name) {
      super(world, world.getSpawnLocation(), EntityType.PLAYER, id);
      this.name = name;
      this.displayName = name;
      this.inventory = new Inventories.PlayerInv(this);
      this.ownView = new ViewImpl(new Inventories.Crafting(InventoryType.CRAFTING, () -> this), inventory, this, "Crafting");
      this.view = ownView;
   }

   // ---- joining and quitting

   /** Fires PlayerJoinEvent for a player who has just come online. */
   void join() {
      long now = System.currentTimeMillis();
      if (firstPlayed == 0) {
         firstPlayed = now;
      }
      online = true;
      world.addEntity(this);
      // Only PlayerJoinEvent fires here, while the server fires AsyncPlayerPreLoginEvent and
      // PlayerLoginEvent before it.
      Universe.call(new PlayerJoinEvent(this));
   }

   /** Test action: the player leaves; an open inventory is closed first, then PlayerQuitEvent fires. */
   public void quit() {
      if (!online) {
         return;
      }
      closeInventory();
      Universe.call(new PlayerQuitEvent(this));
      online = false;
      world.removeEntity(this);
   }

   @Override
   public boolean isOnline() {
      return online;
   }

   @Override
   public long getFirstPlayed() {
      return firstPlayed;
   }

   @Override
   public boolean isValid() {
      return online && super.isValid();
   }

   @Override
   void afterDeath() {
      // The player comes back at once with full health at the spawn location, after a plain
      // EntityDeathEvent. On the server, a dying player gets PlayerDeathEvent, sees the death
      // screen and respawns through PlayerRespawnEvent.
      health = getMaxHealth();
      setLocation(world.getSpawnLocation());
   }

   // ---- names and messages

   @Override
   public String getName() {
      return name;
   }

   @Override
   public String getDisplayName() {
      return displayName;
   }

   @Override
   public void sendMessage(BaseComponent component) {
      messages.add(BaseComponent.toPlainText(component));
   }

   @Override
   public void sendMessage(BaseComponent... components) {
      messages.add(BaseComponent.toPlainText(components));
   }

   @Override
   public void sendRawMessage(String message) {
      sendMessage(message);
   }

   @Override
   public void sendActionBar(String message) {
      actionBars.add(message);
   }

   @Override
   public void sendActionBar(BaseComponent... message) {
      actionBars.add(BaseComponent.toPlainText(message));
   }

   @Override
   public Spigot spigot() {
      return spigot;
   }

   /** Action bar texts this player received, in order. */
   public List<String> getActionBars() {
      return actionBars;
   }

   /** Particles, sounds, effects and plug-in messages sent to this player, in order. */
   public List<Recorded> getRecorded() {
      return recorded;
   }

   @Override
   public void sendPluginMessage(Plugin source, String channel, byte[] message) {
      // Every message is recorded, without the server's checks that the plugin registered the
      // outgoing channel and that the client listens on it.
      recorded.add(Recorded.of("plugin-message", source, channel, message.clone()));
   }

   @Override
   public void playSound(Location location, Sound sound, float volume, float pitch) {
      recorded.add(Recorded.of("sound", location.clone(), sound, volume, pitch));
   }

   @Override
   public void spawnParticle(Particle particle, Location location, int count) {
      spawnParticle(particle, location, count, 0, 0, 0, 1, null);
   }

   @Override
   public void spawnParticle(Particle particle, double x, double y, double z, int count) {
      spawnParticle(particle, new Location(world, x, y, z), count, 0, 0, 0, 1, null);
   }

   @Override
   public <T> void spawnParticle(Particle particle, Location location, int count, T data) {
      spawnParticle(particle, location, count, 0, 0, 0, 1, data);
   }

   @Override
   public <T> void spawnParticle(Particle particle, double x, double y, double z, int count, T data) {
      spawnParticle(particle, new Location(world, x, y, z), count, 0, 0, 0, 1, data);
   }

   @Override
   public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ) {
      spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, 1, null);
   }

   @Override
   public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
      WorldImpl.checkParticleData(particle, data);
      recorded.add(Recorded.of("particle", particle, location.clone(), count, offsetX, offsetY, offsetZ, extra, data));
   }

   // ---- commands, chat and conversations

   @Override
   public String getLocale() {
      return locale;
   }

   /** Test setting: the client's language, e.g. "de_de". */
   public void setLocale(String locale) {
      this.locale = locale;
   }

   @Override
   public int getLevel() {
      return level;
   }

   @Override
   public void setLevel(int level) {
      if (level < 0) {
         throw new IllegalArgumentException("Experience level must not be negative (" + level + ")");
      }
      this.level = level;
   }

   @Override
   public boolean performCommand(String command) {
      return Bukkit.dispatchCommand(this, command);
   }

   /**
    * Test action: the player types a chat line. It goes to the active conversation if there is one; a line starting
    * with '/' runs a command; otherwise AsyncPlayerChatEvent fires and, unless cancelled, the formatted line reaches
    * its recipients.
    */
   @Override
   public void chat(String msg) {
      if (isConversing()) {
         acceptConversationInput(msg);
      } else if (msg.startsWith("/")) {
         // The command runs directly, whereas the server's chat first fires
         // PlayerCommandPreprocessEvent, which handlers can cancel or rewrite.
         performCommand(msg.substring(1));
      } else {
         boolean async = Bukkit.getServer() != null && !Bukkit.isPrimaryThread();
         AsyncPlayerChatEvent event = Universe.call(new AsyncPlayerChatEvent(async, this, msg, new LinkedHashSet<>(Universe.getOnlinePlayers())));
         if (!event.isCancelled()) {
            String line = String.format(event.getFormat(), getDisplayName(), event.getMessage());
            for (Player recipient : event.getRecipients()) {
               recipient.sendMessage(line);
            }
         }
      }
   }

   @Override
   public boolean isConversing() {
      return conversations.isConversing();
   }

   @Override
   public void acceptConversationInput(String input) {
      conversations.acceptConversationInput(input);
   }

   @Override
   public boolean beginConversation(Conversation conversation) {
      return conversations.beginConversation(conversation);
   }

   @Override
   public void abandonConversation(Conversation conversation) {
      conversations.abandonConversation(conversation);
   }

   // ---- inventories and views

   @Override
   public PlayerInventory getInventory() {
      return inventory;
   }

   @Override
   public EntityEquipment getEquipment() {
      return inventory;
   }

   @Override
   public InventoryView getOpenInventory() {
      return view;
   }

   /** Opens a view whose top is the inventory; a view already open is closed first (InventoryCloseEvent). */
   @Override
   public InventoryView openInventory(Inventory inventory) {
      if (view != ownView) {
         closeInventory();
      }
      String title = inventory instanceof InventoryImpl impl ? impl.getTitle() : inventory.getType().getDefaultTitle();
      // No InventoryOpenEvent fires, so listeners cannot see or cancel the opening as they can on
      // the server.
      view = new ViewImpl(inventory, this.inventory, this, title);
      if (inventory instanceof InventoryImpl impl) {
         impl.addViewer(this);
      }
      return view;
   }

   /** Closes an open view: InventoryCloseEvent fires while it is still open; the cursor item goes back to the inventory. */
   @Override
   public void closeInventory() {
      if (view == ownView) {
         return;
      }
      ViewImpl closing = view;
      Universe.call(new InventoryCloseEvent(closing));
      if (closing.getTopInventory() instanceof InventoryImpl impl) {
         impl.removeViewer(this);
      }
      if (view == closing) {
         view = ownView;
      }
      if (cursor != null) {
         ItemStack back = cursor;
         cursor = null;
         for (ItemStack left : inventory.addItem(back).values()) {
            world.dropItem(getLocation(), left);
         }
      }
   }

   @Override
   public ItemStack getItemOnCursor() {
      return cursor == null ? new ItemStack(Material.AIR, 0) : cursor;
   }

   @Override
   public GameMode getGameMode() {
      return gameMode;
   }

   @Override
   public void setGameMode(GameMode mode) {
      // The mode is just set, with no PlayerGameModeChangeEvent as the server fires.
      gameMode = mode;
   }

   @Override
   public boolean isSneaking() {
      return sneaking;
   }

   @Override
   public void setSneaking(boolean sneak) {
      sneaking = sneak;
   }

   /**
    * Test action: the player clicks a raw slot of the open view (top slots first, then storage 9-35, then hot bar 0-8;
    * InventoryView.OUTSIDE for outside the window). Fires InventoryClickEvent, or CraftItemEvent for a crafting result;
    * unless cancelled the click does what it does in the game. Returns the fired event.
    */
   public InventoryClickEvent clickSlot(int rawSlot, ClickType click) {
      ViewImpl clickedView = view;
      Inventory top = clickedView.getTopInventory();
      Inventory clicked = rawSlot == InventoryView.OUTSIDE ? null : clickedView.getInventory(rawSlot);
      int slot = rawSlot == InventoryView.OUTSIDE ? rawSlot : clickedView.convertSlot(rawSlot);
      SlotType slotType = clicked == null ? SlotType.OUTSIDE
         : clicked == top && top instanceof CraftingInventory && slot == 0 ? SlotType.RESULT
         : clicked == top && top instanceof FurnaceInventory && slot == 2 ? SlotType.RESULT
         : clicked == top && top instanceof FurnaceInventory && slot == 1 ? SlotType.FUEL
         : clicked != top && slot < 9 ? SlotType.QUICKBAR : SlotType.CONTAINER;
      ItemStack current = clicked == null ? null : clicked.getItem(slot);
      InventoryAction action = actionFor(click, clicked, current);
      InventoryClickEvent event = slotType == SlotType.RESULT && top instanceof CraftingInventory
         ? new CraftItemEvent(clickedView, slotType, rawSlot, click, action)
         : new InventoryClickEvent(clickedView, slotType, rawSlot, click, action);
      Universe.call(event);
      if (!event.isCancelled() && view == clickedView) {
         apply(event.getAction(), clickedView, clicked, slot);
      }
      return event;
   }

   private InventoryAction actionFor(ClickType click, Inventory clicked, ItemStack current) {
      if (clicked == null) {
         return cursor == null ? InventoryAction.NOTHING : click == ClickType.LEFT ? InventoryAction.DROP_ALL_CURSOR
            : click == ClickType.RIGHT ? InventoryAction.DROP_ONE_CURSOR : InventoryAction.NOTHING;
      }
      switch (click) {
         case LEFT, RIGHT -> {
            if (current == null) {
               return cursor == null ? InventoryAction.NOTHING : click == ClickType.LEFT ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_ONE;
            }
            if (cursor == null) {
               return click == ClickType.LEFT ? InventoryAction.PICKUP_ALL : InventoryAction.PICKUP_HALF;
            }
            if (!current.isSimilar(cursor)) {
               return InventoryAction.SWAP_WITH_CURSOR;
            }
            int space = Math.min(clicked.getMaxStackSize(), current.getMaxStackSize()) - current.getAmount();
            if (space <= 0) {
               return InventoryAction.NOTHING;
            }
            return click == ClickType.RIGHT ? InventoryAction.PLACE_ONE
               : cursor.getAmount() <= space ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_SOME;
         }
         case SHIFT_LEFT, SHIFT_RIGHT -> {
            return current == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
         }
         case DROP -> {
            return current == null ? InventoryAction.NOTHING : InventoryAction.DROP_ONE_SLOT;
         }
         case CONTROL_DROP -> {
            return current == null ? InventoryAction.NOTHING : InventoryAction.DROP_ALL_SLOT;
         }
         // Number-key, double, middle and offhand-swap clicks all end up as UNKNOWN and move
         // nothing here, whereas the server handles each of them (a number key swaps with the hot
         // bar, for example).
         default -> {
            return InventoryAction.UNKNOWN;
         }
      }
   }

   private void apply(InventoryAction action, InventoryView clickedView, Inventory clicked, int slot) {
      ItemStack current = clicked == null ? null : clicked.getItem(slot);
      switch (action) {
         case PICKUP_ALL -> {
            cursor = current;
            clicked.setItem(slot, null);
         }
         case PICKUP_HALF -> {
            int half = (current.getAmount() + 1) / 2;
            cursor = current.clone();
            cursor.setAmount(half);
            current.setAmount(current.getAmount() - half);
         }
         case PLACE_ALL -> {
            if (current == null) {
               clicked.setItem(slot, cursor);
            } else {
               current.setAmount(current.getAmount() + cursor.getAmount());
            }
            cursor = null;
         }
         case PLACE_SOME -> {
            int space = Math.min(clicked.getMaxStackSize(), current.getMaxStackSize()) - current.getAmount();
            current.setAmount(current.getAmount() + space);
            cursor.setAmount(cursor.getAmount() - space);
         }
         case PLACE_ONE -> {
            if (current == null) {
               ItemStack one = cursor.clone();
               one.setAmount(1);
               clicked.setItem(slot, one);
            } else {
               current.setAmount(current.getAmount() + 1);
            }
            cursor.setAmount(cursor.getAmount() - 1);
            if (cursor.getAmount() <= 0) {
               cursor = null;
            }
         }
         case SWAP_WITH_CURSOR -> {
            ItemStack old = current.clone();
            clicked.setItem(slot, cursor);
            cursor = old;
         }
         case MOVE_TO_OTHER_INVENTORY -> {
            Inventory other = clicked == clickedView.getTopInventory() ? clickedView.getBottomInventory() : clickedView.getTopInventory();
            ItemStack moving = current.clone();
            clicked.setItem(slot, null);
            for (ItemStack left : other.addItem(moving).values()) {
               clicked.setItem(slot, left);
            }
         }
         case DROP_ONE_SLOT -> {
            ItemStack one = current.clone();
            one.setAmount(1);
            current.setAmount(current.getAmount() - 1);
            world.dropItem(getLocation(), one);
         }
         case DROP_ALL_SLOT -> {
            clicked.setItem(slot, null);
            world.dropItem(getLocation(), current);
         }
         case DROP_ALL_CURSOR -> {
            world.dropItem(getLocation(), cursor);
            cursor = null;
         }
         case DROP_ONE_CURSOR -> {
            ItemStack one = cursor.clone();
            one.setAmount(1);
            world.dropItem(getLocation(), one);
            cursor.setAmount(cursor.getAmount() - 1);
            if (cursor.getAmount() <= 0) {
               cursor = null;
            }
         }
         default -> {
         }
      }
   }

   /**
    * Test action: the player crafts with a crafting table: a crafting view opens with the recipe's result, and the
    * result slot is clicked (CraftItemEvent). Returns the fired event.
    */
   public CraftItemEvent craft(Recipe recipe, ClickType click) {
      Inventories.Crafting table = new Inventories.Crafting(InventoryType.WORKBENCH, () -> this);
      table.setRecipe(recipe);
      // The result is set straight from the recipe with an empty grid, and taking it consumes no
      // ingredients. On the server, the result only appears for matching ingredients in the grid
      // and is used up from them.
      table.setResult(recipe.getResult());
      openInventory(table);
      return (CraftItemEvent) clickSlot(0, click);
   }

   // ---- world actions

   private ItemStack handItem() {
      return inventory.getItem(inventory.getHeldItemSlot());
   }

   /** Test action: right-click on a block face (PlayerInteractEvent); unless denied, a container's inventory opens. */
   public PlayerInteractEvent rightClick(Block block, BlockFace face) {
      // The face argument is never passed on, while the server's event reports the clicked face
      // through getBlockFace.
      PlayerInteractEvent event = Universe.call(new PlayerInteractEvent(this, Action.RIGHT_CLICK_BLOCK, block, EquipmentSlot.HAND));
      if (event.useInteractedBlock() != Event.Result.DENY && !(sneaking && handItem() != null)
         && block.getState() instanceof Container container) {
         openInventory(container.getInventory());
      }
      return event;
   }

   /** Test action: left-click on a block face (PlayerInteractEvent). */
   public PlayerInteractEvent leftClick(Block block, BlockFace face) {
      return Universe.call(new PlayerInteractEvent(this, Action.LEFT_CLICK_BLOCK, block, EquipmentSlot.HAND));
   }

   /**
    * Test action: the player places the block item in the main hand against a face of a block: right-click
    * (PlayerInteractEvent), then the block is set and BlockPlaceEvent fires; cancelled, the old block comes back.
    * A named item names the container. Returns the placed block, or null.
    */
   public Block placeBlock(Block against, BlockFace face) {
      ItemStack hand = handItem();
      if (hand == null || !hand.getType().isBlock()) {
         rightClick(against, face);
         return null;
      }
      PlayerInteractEvent interact = Universe.call(new PlayerInteractEvent(this, Action.RIGHT_CLICK_BLOCK, against, EquipmentSlot.HAND));
      if (interact.useItemInHand() == Event.Result.DENY) {
         return null;
      }
      Block placed = against.getRelative(face);
      BlockState replaced = placed.getState();
      placed.setType(hand.getType());
      if (hand.hasItemMeta() && hand.getItemMeta().hasDisplayName() && placed.getState() instanceof Container container) {
         container.setCustomName(hand.getItemMeta().getDisplayName());
         container.update(true, false);
      }
      BlockPlaceEvent event = Universe.call(new BlockPlaceEvent(placed, hand, this, true));
      if (event.isCancelled() || !event.canBuild()) {
         replaced.update(true, false);
         return null;
      }
      if (gameMode != GameMode.CREATIVE) {
         hand.setAmount(hand.getAmount() - 1);
      }
      return placed;
   }

   /**
    * Test action: the player breaks a block: left-click (PlayerInteractEvent), then BlockBreakEvent. Unless cancelled
    * the block becomes air, a container's contents drop, and the block item drops when the event still drops items
    * (not in creative). Returns whether the block was broken.
    */
   public boolean breakBlock(Block block) {
      PlayerInteractEvent interact = leftClick(block, BlockFace.UP);
      if (interact.useInteractedBlock() == Event.Result.DENY) {
         return false;
      }
      BlockBreakEvent event = Universe.call(new BlockBreakEvent(block, this));
      if (event.isCancelled()) {
         return false;
      }
      ((WorldImpl) block.getWorld()).destroy(block, event.isDropItems() && gameMode != GameMode.CREATIVE);
      return true;
   }

   /**
    * Test action: the player walks over an item entity whose pickup delay is over: EntityPickupItemEvent fires with
    * what will not fit; unless cancelled the item goes into the inventory. Returns whether anything was taken.
    */
   public boolean pickup(Item item) {
      if (item.isDead() || item.getPickupDelay() > 0) {
         return false;
      }
      ItemStack stack = item.getItemStack();
      int fits = 0;
      for (int i = 0; i < 36; i++) {
         ItemStack slot = inventory.getItem(i);
         int max = Math.min(inventory.getMaxStackSize(), stack.getMaxStackSize());
         fits += slot == null ? max : slot.isSimilar(stack) ? Math.max(0, max - slot.getAmount()) : 0;
      }
      int remaining = Math.max(0, stack.getAmount() - fits);
      if (remaining == stack.getAmount()) {
         return false;
      }
      int count = stack.getAmount();
      EntityPickupItemEvent event = Universe.call(new EntityPickupItemEvent(this, item, remaining));
      // As a server does, the item keeps its count from before the event unless a handler gave it a new stack.
      stack.setAmount(count);
      if (event.isCancelled()) {
         return false;
      }
      int left = inventory.addItem(item.getItemStack().clone()).values().stream().mapToInt(ItemStack::getAmount).sum();
      if (left == 0) {
         item.remove();
      } else {
         item.getItemStack().setAmount(left);
      }
      return true;
   }

   // ---- moving

   /** Teleports (PlayerTeleportEvent with the cause); an open inventory closes on the way. */
   @Override
   public boolean teleport(Location destination, TeleportCause cause) {
      if (isDead() || !online) {
         return false;
      }
      // The cause argument is not handed to the event, while the server's event reports the cause
      // the caller gave.
      PlayerTeleportEvent event = Universe.call(new PlayerTeleportEvent(this, destination.clone()));
      if (event.isCancelled() || event.getTo() == null) {
         return false;
      }
      closeInventory();
      setLocation(event.getTo());
      return true;
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof PlayerImpl p && p.getUniqueId().equals(getUniqueId());
   }

   @Override
   public int hashCode() {
      return getUniqueId().hashCode();
   }

   @Override
   public String toString() {
      return "Player{name=" + name + "}";
   }
}
