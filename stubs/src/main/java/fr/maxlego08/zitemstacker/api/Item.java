// Stand-in for the zItemStacker API (fr.maxlego08.zitemstacker.api.Item): one stacked item entity and its amount.
package fr.maxlego08.zitemstacker.api;

public interface Item {

   int getAmount();

   void setAmount(int amount);

   org.bukkit.entity.Item toBukkitEntity();
}
