// Stand-in for the Bukkit/Paper API (org.bukkit.entity.Player): an online player.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.conversations.Conversable;
import org.bukkit.plugin.Plugin;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer, Conversable {
   @Override
   String getName();

   String getDisplayName();

   String getLocale();

   void chat(String msg);

   boolean performCommand(String command);

   int getLevel();

   void setLevel(int level);

   void sendActionBar(String message);

   void sendActionBar(BaseComponent... message);

   void sendPluginMessage(Plugin source, String channel, byte[] message);

   void playSound(Location location, Sound sound, float volume, float pitch);

   void spawnParticle(Particle particle, Location location, int count);

   void spawnParticle(Particle particle, double x, double y, double z, int count);

   <T> void spawnParticle(Particle particle, Location location, int count, T data);

   <T> void spawnParticle(Particle particle, double x, double y, double z, int count, T data);

   void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ);

   <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);

   boolean isSneaking();

   void setSneaking(boolean sneak);

   Spigot spigot();

   /**
    * Abstract here, so a subclass must give both methods a body; in Bukkit it is a concrete class
    * whose methods throw UnsupportedOperationException unless overridden.
    */
   abstract class Spigot {
      public abstract void sendMessage(BaseComponent... components);

      public abstract void sendMessage(ChatMessageType position, BaseComponent... components);
   }
}
