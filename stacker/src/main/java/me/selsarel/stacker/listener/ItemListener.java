/*
 * Handles dropped item stacks. On pickup, the stack keeps only what did not fit into the
 * inventory. On spawn, the new item is offered to the stacking API, which returns how many stay on
 * this item.
 */
package me.selsarel.stacker.listener;

import me.selsarel.GAGFH.stackcache.StackProvider;

import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.inventory.ItemStack;

public class ItemListener extends ListenerBase implements Listener {

  @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
  public void onItemPickup(EntityPickupItemEvent event) {
    if (stackManager.getStack(event.getItem(), true) != null) {
      // What does not fit into the inventory stays on the item.
      stackManager.getStack(event.getItem(), true).setAmount(event.getRemaining());
    }
  }

  @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
  public void onItemSpawn(ItemSpawnEvent event) {
    // While this static flag is set, spawned items are passed through untouched.
    if (StackProvider.itemDropping) {
      return;
    }

    Item item = event.getEntity();
    ItemStack itemStack = item.getItemStack();

    int allowed = stackingApi
        .stackItems(event.getLocation(), itemStack, itemStack.getAmount(), null);

    // If fewer than 1 is allowed, nothing is left for this item and its spawn is cancelled.
    // Otherwise it keeps only the allowed count, so 10 dropped with 4 allowed leaves 4.
    if (allowed < 1) {
      event.setCancelled(true);
    } else {
      itemStack.setAmount(allowed);
      item.setItemStack(itemStack);
    }
  }
}
