// Stand-in for the Lands API (me.selsarel.lands.api.nation.Nation): a group of lands.
package me.selsarel.lands.api.nation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.selsarel.lands.api.land.Land;
import me.selsarel.lands.api.memberholder.MemberHolder;

public class Nation extends MemberHolder {

   private final List<Land> lands = new CopyOnWriteArrayList<>();

   public Nation(String name) {
      super(name);
   }

   @Override
   public Type getType() {
      return Type.NATION;
   }

   public Iterable<Land> getLands() {
      return this.lands;
   }

   public void addLand(Land land) {
      this.lands.add(land);
   }
}
