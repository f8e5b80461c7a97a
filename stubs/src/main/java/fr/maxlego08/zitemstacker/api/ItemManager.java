// Stand-in for the zItemStacker API (fr.maxlego08.zitemstacker.api.ItemManager): the service that knows the stacked item entities.
package fr.maxlego08.zitemstacker.api;

import java.util.Optional;

public interface ItemManager {

   Optional<Item> getItem(org.bukkit.entity.Item entity);
}
