/*
 * Event that passes a hopper and a possibly null player to its superclass. The Lands integration
 * listens for it to add one to a land's hopper count.
 */
package me.selsarel.upgradeablehoppers.api.events.hopper;

import me.selsarel.upgradeablehoppers.api.hopper.Hopper;
import me.selsarel.upgradeablehoppers.api.player.HopperPlayer;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HopperPlaceEvent extends HopperPlayerCancellableEvent {

  /**
   * One list shared by every instance. Bukkit finds listeners through the static getHandlerList,
   * so getHandlers must return this same object.
   */
  public static HandlerList handlerList = new HandlerList();

  public HopperPlaceEvent(@NotNull Hopper hopper, @Nullable HopperPlayer player) {
    super(hopper, player);
  }

  public static HandlerList getHandlerList() {
    return handlerList;
  }

  @Override
  public HandlerList getHandlers() {
    return handlerList;
  }
}
