// Stand-in for the AdvancedChests dispense session: one request per kind of item stored when the session began.
package us.lynuxcraft.deadsilenceiv.advancedchests.services.chest.dispenser.sessions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.inventory.ItemStack;

import us.lynuxcraft.deadsilenceiv.advancedchests.chest.AdvancedChest;
import us.lynuxcraft.deadsilenceiv.advancedchests.services.chest.dispenser.sessions.requests.DispenseRequest;

public class DispenseSession implements Iterable<DispenseRequest> {

   private final List<DispenseRequest> requests = new ArrayList<>();

   public DispenseSession(AdvancedChest chest) {
      for (ItemStack kind : chest.getItemKinds()) {
         this.requests.add(new DispenseRequest(chest, kind));
      }
   }

   @Override
   public Iterator<DispenseRequest> iterator() {
      return this.requests.iterator();
   }
}
