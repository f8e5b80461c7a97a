// Stand-in for the Bukkit API (org.bukkit.boss.BossBar): a boss bar shown to some players.
package org.bukkit.boss;

import java.util.List;
import org.bukkit.entity.Player;

public interface BossBar {
   String getTitle();

   void setTitle(String title);

   BarColor getColor();

   void setColor(BarColor color);

   BarStyle getStyle();

   void addFlag(BarFlag flag);

   boolean hasFlag(BarFlag flag);

   double getProgress();

   void setProgress(double progress);

   void addPlayer(Player player);

   void removeAll();

   List<Player> getPlayers();
}
