// Stand-in for the server's stored block: material, data, tile entity (custom data, inventory, name) and redstone state.
package standin.world;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryHolder;

final class BlockRecord {
   final Material type;
   BlockDataImpl data;
   final Tile tile;
   boolean powered;
   int current;

   BlockRecord(BlockImpl block, Material type) {
      this.type = type;
      this.data = BlockDataImpl.of(type);
      this.tile = Tile.create(block, type);
   }

   /** The tile entity of a block: custom data, custom name, and the live inventory of a container. */
   static final class Tile {
      final DataContainer data = new DataContainer();
      final InventoryImpl inventory;
      String customName;
      EntityType spawnedType = EntityType.PIG;
      Inventories.DoubleChestImpl doubleInventory;

      private Tile(InventoryImpl inventory) {
         this.inventory = inventory;
      }

      static Tile create(BlockImpl block, Material type) {
         java.util.function.Supplier<InventoryHolder> holder = () -> block.getState() instanceof InventoryHolder h ? h : null;
         java.util.function.Supplier<Location> location = block::getLocation;
         String name = type.name();
         if (type == Material.HOPPER) {
            return new Tile(new InventoryImpl(InventoryType.HOPPER, 5, null, holder, location));
         } else if (type == Material.CHEST || type == Material.TRAPPED_CHEST) {
            return new Tile(new InventoryImpl(InventoryType.CHEST, 27, null, holder, location));
         } else if (type == Material.BARREL) {
            return new Tile(new InventoryImpl(InventoryType.BARREL, 27, null, holder, location));
         } else if (name.endsWith("SHULKER_BOX")) {
            return new Tile(new InventoryImpl(InventoryType.SHULKER_BOX, 27, null, holder, location));
         } else if (type == Material.DISPENSER || type == Material.DROPPER) {
            return new Tile(new InventoryImpl(InventoryType.valueOf(name), 9, null, holder, location));
         } else if (type == Material.FURNACE || type == Material.BLAST_FURNACE || type == Material.SMOKER) {
            return new Tile(new Inventories.Furnaces(InventoryType.valueOf(name), holder, location));
         } else if (type == Material.BREWING_STAND) {
            return new Tile(new Inventories.Brewer(holder, location));
         } else if (type == Material.SPAWNER) {
            return new Tile(null);
         }
         // Every other material, a sign or a banner among them, gets no tile here, though the
         // server keeps a tile entity for them, so their states come out plain.
         return null;
      }
   }
}
