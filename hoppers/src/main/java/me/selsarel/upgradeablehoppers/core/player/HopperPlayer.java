/*
 * Keeps per-player state keyed by UUID: a cached Player reference, queued language messages, the
 * current chat input and a teleport. Messages go through a MessageRegistry built from the player's
 * current locale. Messages sent while offline wait in the queue until a caller resends them with
 * sendMessage(QueuedMessage, boolean). Only one input is active at a time: a new one finishes the
 * old one, and unregisterInput clears it only for the same instance.
 */
package me.selsarel.upgradeablehoppers.core.player;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.selsarel.upgradeablehoppers.core.gui.menu.Menu;
import me.selsarel.upgradeablehoppers.core.language.MessageManager;
import me.selsarel.upgradeablehoppers.core.message.MessageRegistry;
import me.selsarel.upgradeablehoppers.core.player.input.InputBase;
import me.selsarel.upgradeablehoppers.teleport.Teleportation;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.geysermc.floodgate.api.FloodgateApi;
import org.jetbrains.annotations.Nullable;

/**
 * A player known to the plugin: messages, the open menu, a pending chat input and a running
 * teleport. Messages for a player that is not online are queued.
 */
public class HopperPlayer {
   protected final UUID uuid;
   @Nullable
   protected Player player;
   protected final List<QueuedMessage> messageQueue = new ArrayList<>();
   protected boolean saved;
   @Nullable
   private InputBase<?> input;
   @Nullable
   private Teleportation teleportation;
   private boolean busy;

   public HopperPlayer(UUID uuid) {
      this.uuid = uuid;
      // May be null when the player is offline at creation; getPlayer looks again later.
      this.player = Bukkit.getPlayer(uuid);
   }

   /**
    * Null while the player is offline.
    */
   @Nullable
   public Player getPlayer() {
      if (this.player == null || !this.player.isOnline()) {
         // A missing or offline reference is looked up again by UUID, so a player who rejoined is
         // found.
         this.player = Bukkit.getPlayer(this.uuid);
      }

      return this.player;
   }

   public UUID getUniqueId() {
      return this.uuid;
   }

   public UUID getUUID() {
      return getUniqueId();
   }

   public void sendMessage(String key) {
      sendMessage(key, null, null);
   }

   public void sendMessage(String key, @Nullable String[] keys, @Nullable String[] values) {
      if (getPlayer() == null) {
         // Nothing is sent now, and the queue is not drained here.
         this.messageQueue.add(new QueuedMessage(key, keys, values));
         return;
      }

      getMessageRegistry().send(key, keys, values);
   }

   /**
    * With remove the message is taken off the queue once sent.
    */
   public void sendMessage(QueuedMessage message, boolean remove) {
      if (getPlayer() == null) {
         return;
      }

      getMessageRegistry().send(message.key, message.keys, message.values);
      if (remove) {
         // QueuedMessage does not override equals, so only this exact instance is removed.
         this.messageQueue.remove(message);
      }
   }

   /**
    * True while the player's data holds no unsaved change.
    */
   public boolean isSaved() {
      return this.saved;
   }

   public void setSaved(boolean saved) {
      this.saved = saved;
   }

   public JsonObject getData() {
      JsonObject data = new JsonObject();
      // Only the UUID is written.
      data.addProperty("uuid", this.uuid.toString());
      return data;
   }

   @Nullable
   public Menu<?, ?, ?, ?> getMenu() {
      return Menu.getOpenMenu(this.uuid);
   }

   /**
    * A pending input of the player is finished before the new one starts.
    */
   public void awaitInput(InputBase<?> input) {
      InputBase<?> previous = this.input;
      if (previous != null && previous != input) {
         // Passing the same input again does not finish it, and start still runs on it.
         previous.finish(false, 0);
      }

      this.input = input;
      input.start();
   }

   public void unregisterInput(InputBase<?> input) {
      // Comparing by identity keeps an older input from clearing a newer one.
      if (this.input == input) {
         this.input = null;
      }
   }

   public boolean isBedrock() {
      // The enabled check comes first so the Floodgate API is only called when that plugin runs.
      return Bukkit.getPluginManager().isPluginEnabled("floodgate") && FloodgateApi.getInstance().getPlayer(this.uuid) != null;
   }

   public MessageRegistry getMessageRegistry() {
      // Built on every call, so a changed client locale takes effect on the next message.
      return MessageManager.forPlayer(getPlayer());
   }

   /**
    * With busy the player counts as busy while the teleport runs.
    */
   public void setTeleportation(@Nullable Teleportation teleportation, boolean busy) {
      this.teleportation = teleportation;
      // busy is always false without a teleport.
      this.busy = teleportation != null && busy;
   }

   @Nullable
   public Teleportation getTeleportation() {
      return this.teleportation;
   }

   public boolean isBusy() {
      return this.busy;
   }

   /**
    * A language message kept until the player can see it.
    */
   public static class QueuedMessage {
      /**
       * Kept as given to the send call and replayed unchanged.
       */
      public final String key;
      @Nullable
      public final String[] keys;
      @Nullable
      public final String[] values;

      public QueuedMessage(String key, @Nullable String[] keys, @Nullable String[] values) {
         this.key = key;
         this.keys = keys;
         this.values = values;
      }
   }
}
