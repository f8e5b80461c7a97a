/*
 * Creates its own Bukkit boss bar, white and solid with an empty title, and adds only the given
 * player as a viewer. setTitle looks up the message in that player's language and fills the
 * placeholders with values computed for that same player. remove detaches every viewer from the
 * bar.
 */
package me.selsarel.upgradeablehoppers.core.display.bar.progress;

import java.util.function.Function;

import me.selsarel.upgradeablehoppers.core.language.MessageManager;
import me.selsarel.upgradeablehoppers.core.message.Message;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * A boss bar shown to one player, titled by a language message.
 */
public class ProgressBar {
   private final Player player;
   private final BossBar bar;

   private ProgressBar(Player player) {
      this.player = player;
      this.bar = Bukkit.createBossBar("", BarColor.WHITE, BarStyle.SOLID);
      this.bar.addPlayer(player);
   }

   /**
    * The id names the bar for the caller; one player sees each bar created for them.
    */
   public static ProgressBar create(String id, Player player) {
      return new ProgressBar(player);
   }

   public void remove() {
      this.bar.removeAll();
   }

   /**
    * The title is the player's message of the key with the placeholders replaced; a given colour
    * also recolours the bar.
    */
   public void setTitle(String key, String[] keys, Function<Player, String[]> values, @Nullable BarColor color) {
      Message message = MessageManager.forPlayer(this.player).getMessage(key);
      // A missing key keeps the previous title, but a given colour is still applied.
      if (message != null) {
         this.bar.setTitle(message.replaceText(keys, values.apply(this.player)));
      }

      if (color != null) {
         this.bar.setColor(color);
      }
   }

   /**
    * Clamped to 0..1.
    */
   public void setProgress(double progress) {
      // Bukkit rejects progress outside 0..1 with an exception, so the value is clamped first: 1.5
      // becomes 1.0 and -0.2 becomes 0.0.
      this.bar.setProgress(Math.max(0D, Math.min(1D, progress)));
   }
}
