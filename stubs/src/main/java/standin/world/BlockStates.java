// Stand-in for the server's block states (org.bukkit.block.BlockState and its tile kinds): snapshots of a block that
// update(force, applyPhysics) writes back. Container states hand out the live block inventory.
package standin.world;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.BrewingStand;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.Furnace;
import org.bukkit.block.Hopper;
import org.bukkit.block.TileState;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataContainer;

final class BlockStates {
   private BlockStates() {
   }

   static BlockState of(BlockImpl block) {
      BlockRecord record = block.record();
      Material type = record == null ? Material.AIR : record.type;
      if (record == null || record.tile == null) {
         return new Plain(block, record);
      }
      String name = type.name();
      if (type == Material.HOPPER) {
         return new HopperState(block, record);
      } else if (type == Material.CHEST || type == Material.TRAPPED_CHEST) {
         return new ChestState(block, record);
      } else if (type == Material.BARREL || name.endsWith("SHULKER_BOX") || type == Material.DISPENSER || type == Material.DROPPER) {
         return new ContainerState(block, record);
      } else if (type == Material.FURNACE || type == Material.BLAST_FURNACE || type == Material.SMOKER) {
         return new FurnaceState(block, record);
      } else if (type == Material.BREWING_STAND) {
         return new BrewingStandState(block, record);
      } else if (type == Material.SPAWNER) {
         return new SpawnerState(block, record);
      }
      return new Plain(block, record);
   }

   static class Plain implements BlockState {
      final BlockImpl block;
      Material type;
      BlockDataImpl data;

      Plain(BlockImpl block, BlockRecord record) {
         this.block = block;
         this.type = record == null ? Material.AIR : record.type;
         this.data = record == null ? BlockDataImpl.of(Material.AIR) : record.data.clone();
      }

      @Override
      public Block getBlock() {
         return block;
      }

      @Override
      public BlockData getBlockData() {
         return data.clone();
      }

      @Override
      public Location getLocation() {
         return block.getLocation();
      }

      @Override
      public boolean update() {
         return update(false);
      }

      @Override
      public boolean update(boolean force) {
         return update(force, true);
      }

      @Override
      public boolean update(boolean force, boolean applyPhysics) {
         if (block.getType() != type) {
            if (!force) {
               return false;
            }
            // applyPhysics goes on to BlockImpl.setType, which ignores it, so no physics run here
            // as they would on the server.
            block.setType(type, applyPhysics);
         }
         BlockRecord record = block.world.recordForWrite(block);
         record.data = data.clone();
         writeTile(record);
         return true;
      }

      void writeTile(BlockRecord record) {
      }

      @Override
      public String toString() {
         return getClass().getSimpleName() + "{" + block + "}";
      }
   }

   static class Tile extends Plain implements TileState {
      final DataContainer tileData;

      Tile(BlockImpl block, BlockRecord record) {
         super(block, record);
         this.tileData = record.tile.data.copy();
      }

      @Override
      public PersistentDataContainer getPersistentDataContainer() {
         return tileData;
      }

      @Override
      void writeTile(BlockRecord record) {
         if (record.tile != null) {
            tileData.copyInto(record.tile.data);
         }
      }
   }

   static class ContainerState extends Tile implements Container {
      final BlockRecord.Tile liveTile;
      String customName;

      ContainerState(BlockImpl block, BlockRecord record) {
         super(block, record);
         this.liveTile = record.tile;
         this.customName = record.tile.customName;
      }

      @Override
      public Inventory getInventory() {
         return liveTile.inventory;
      }

      @Override
      public Block getBlock() {
         return block;
      }

      @Override
      public String getCustomName() {
         return customName;
      }

      @Override
      public void setCustomName(String name) {
         this.customName = name;
      }

      @Override
      void writeTile(BlockRecord record) {
         super.writeTile(record);
         if (record.tile != null) {
            record.tile.customName = customName;
         }
      }
   }

   static final class HopperState extends ContainerState implements Hopper {
      HopperState(BlockImpl block, BlockRecord record) {
         super(block, record);
      }
   }

   static final class ChestState extends ContainerState implements Chest {
      ChestState(BlockImpl block, BlockRecord record) {
         super(block, record);
      }

      @Override
      public Inventory getInventory() {
         return liveTile.doubleInventory != null ? liveTile.doubleInventory : liveTile.inventory;
      }
   }

   static final class FurnaceState extends ContainerState implements Furnace {
      FurnaceState(BlockImpl block, BlockRecord record) {
         super(block, record);
      }

      @Override
      public FurnaceInventory getInventory() {
         return (FurnaceInventory) liveTile.inventory;
      }
   }

   static final class BrewingStandState extends ContainerState implements BrewingStand {
      BrewingStandState(BlockImpl block, BlockRecord record) {
         super(block, record);
      }

      @Override
      public BrewerInventory getInventory() {
         return (BrewerInventory) liveTile.inventory;
      }
   }

   static final class SpawnerState extends Tile implements CreatureSpawner {
      private EntityType spawnedType;

      SpawnerState(BlockImpl block, BlockRecord record) {
         super(block, record);
         this.spawnedType = record.tile.spawnedType;
      }

      @Override
      public EntityType getSpawnedType() {
         return spawnedType;
      }

      @Override
      public void setSpawnedType(EntityType type) {
         if (type != null && !type.isSpawnable()) {
            throw new IllegalArgumentException("Can't spawn EntityType " + type + " from mob spawners!");
         }
         this.spawnedType = type;
      }

      @Override
      void writeTile(BlockRecord record) {
         super.writeTile(record);
         if (record.tile != null) {
            record.tile.spawnedType = spawnedType;
         }
      }
   }
}
