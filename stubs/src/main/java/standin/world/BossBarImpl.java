// Stand-in for the server's boss bars (org.bukkit.boss.BossBar): title, progress and the players who see it, in memory.
package standin.world;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

final class BossBarImpl implements BossBar {
   private String title;
   private BarColor color;
   private BarStyle style;
   private final Set<BarFlag> flags = EnumSet.noneOf(BarFlag.class);
   private final List<Player> players = new ArrayList<>();
   private double progress = 1.0;

   BossBarImpl(String title, BarColor color, BarStyle style, BarFlag... flags) {
      this.title = title;
      this.color = color;
      this.style = style;
      this.flags.addAll(List.of(flags));
   }

   @Override
   public String getTitle() {
      return title;
   }

   @Override
   public void setTitle(String title) {
      this.title = title;
   }

   @Override
   public BarColor getColor() {
      return color;
   }

   @Override
   public void setColor(BarColor color) {
      this.color = color;
   }

   @Override
   public BarStyle getStyle() {
      return style;
   }

   @Override
   public void addFlag(BarFlag flag) {
      flags.add(flag);
   }

   @Override
   public boolean hasFlag(BarFlag flag) {
      return flags.contains(flag);
   }

   @Override
   public double getProgress() {
      return progress;
   }

   @Override
   public void setProgress(double progress) {
      if (progress < 0.0 || progress > 1.0) {
         throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
      }
      this.progress = progress;
   }

   @Override
   public synchronized void addPlayer(Player player) {
      // A null player is added here, whereas the server's boss bar rejects it with an
      // IllegalArgumentException.
      if (!players.contains(player)) {
         players.add(player);
      }
   }

   @Override
   public synchronized void removeAll() {
      players.clear();
   }

   @Override
   public synchronized List<Player> getPlayers() {
      List<Player> online = new ArrayList<>();
      for (Player player : players) {
         if (player.isOnline()) {
            online.add(player);
         }
      }
      return online;
   }
}
