/*
 * Calls StackingApi directly. Item stacking with a location callable spawns a new drop of the
 * whole amount when nothing fits, and mob stacking fills a nearby stack to its maximum before
 * starting another.
 */
package me.selsarel.GAGFH.stackcache;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import me.selsarel.stacker.StackerServerTest;
import me.selsarel.stacker.api.StackingApi;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class StackProviderTest extends StackerServerTest {

  @Test
  void itemsGoToANewDropWhenNothingNearbyFits() {
    StackingApi api = stacker().getStackingApi();
    List<Entity> spawned = new ArrayList<>();
    api.addListener(spawned::add);
    Location at = at(0, 0);

    // No diamond stack is near, so a new drop of all 5 is spawned at the callable's location and 0
    // is left over.
    assertEquals(0, api.stackItems(at, new ItemStack(Material.DIAMOND), 5, () -> at));

    Item drop = (Item) spawned.get(0);
    assertEquals(5, drop.getItemStack().getAmount());
    assertEquals(5, api.getStack(drop).getAmount());
    // With a null callable and no emerald stack near, all 7 come back unplaced.
    assertEquals(7, api.stackItems(at, new ItemStack(Material.EMERALD), 7, null));
  }

  @Test
  void mobsFillTheNearbyStackUpToItsMaximumThenANewOne() {
    StackingApi api = stacker().getStackingApi();
    LivingEntity zombie = spawn(EntityType.ZOMBIE, 0, 0);
    Location at = at(3, 0);

    // With a null callable nothing is placed, though the zombie stands 3 blocks away.
    assertEquals(200, api.stackEntities(at, EntityType.ZOMBIE, 200, null));
    assertEquals(0, api.stackEntities(at, EntityType.ZOMBIE, 200, () -> at));

    // The zombie's own 1 plus 149 reaches 150, the cap. The remaining 200 - 149 = 51 go to one new
    // zombie at `at`.
    assertEquals(150, amountOf(zombie));
    Entity second = world().getNearbyEntities(at, 1, 1, 1, e -> e != zombie).iterator().next();
    assertEquals(51, amountOf(second));
  }
}
