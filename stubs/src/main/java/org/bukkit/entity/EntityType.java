// Stand-in for the Bukkit API (org.bukkit.entity.EntityType, pre-1.20.5 names): the entity kinds this project and its tests use.
package org.bukkit.entity;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum EntityType implements Keyed {
   DROPPED_ITEM("item", Item.class, false),
   EXPERIENCE_ORB("experience_orb", ExperienceOrb.class, false),
   ARROW("arrow", Arrow.class, false),
   MINECART("minecart", Minecart.class, false),
   MINECART_CHEST("chest_minecart", Minecart.class, false),
   MINECART_HOPPER("hopper_minecart", Minecart.class, false),
   ARMOR_STAND("armor_stand", LivingEntity.class, true),
   ZOMBIE("zombie", Zombie.class, true),
   SKELETON("skeleton", Mob.class, true),
   CREEPER("creeper", Creeper.class, true),
   SPIDER("spider", Mob.class, true),
   CAVE_SPIDER("cave_spider", Mob.class, true),
   ENDERMAN("enderman", Mob.class, true),
   BLAZE("blaze", Mob.class, true),
   WITCH("witch", Mob.class, true),
   SLIME("slime", Mob.class, true),
   MAGMA_CUBE("magma_cube", Mob.class, true),
   PIG("pig", Mob.class, true),
   COW("cow", Cow.class, true),
   SHEEP("sheep", Mob.class, true),
   CHICKEN("chicken", Mob.class, true),
   RABBIT("rabbit", Mob.class, true),
   MUSHROOM_COW("mooshroom", Mob.class, true),
   IRON_GOLEM("iron_golem", Mob.class, true),
   VILLAGER("villager", Mob.class, true),
   SQUID("squid", Mob.class, true),
   WOLF("wolf", Mob.class, true),
   HORSE("horse", Mob.class, true),
   ZOMBIFIED_PIGLIN("zombified_piglin", Mob.class, true),
   PIGLIN("piglin", Mob.class, true),
   GUARDIAN("guardian", Mob.class, true),
   WITHER_SKELETON("wither_skeleton", WitherSkeleton.class, true),
   DROWNED("drowned", Mob.class, true),
   HUSK("husk", Mob.class, true),
   STRAY("stray", Mob.class, true),
   PHANTOM("phantom", Mob.class, true),
   SILVERFISH("silverfish", Mob.class, true),
   BEE("bee", Mob.class, true),
   FOX("fox", Mob.class, true),
   GOAT("goat", Mob.class, true),
   PLAYER("player", Player.class, true),
   UNKNOWN(null, null, false);

   private final String name;
   private final Class<? extends Entity> clazz;
   private final boolean living;

   EntityType(String name, Class<? extends Entity> clazz, boolean living) {
      this.name = name;
      this.clazz = clazz;
      this.living = living;
   }

   @Override
   public NamespacedKey getKey() {
      return name == null ? null : NamespacedKey.minecraft(name);
   }

   /**
    * Many kinds here give Mob, LivingEntity or Minecart where Bukkit returns the specific
    * interface, such as Skeleton for SKELETON.
    */
   public Class<? extends Entity> getEntityClass() {
      return clazz;
   }

   public boolean isSpawnable() {
      // DROPPED_ITEM counts as spawnable here, but Bukkit marks it as not spawnable.
      return clazz != null && this != PLAYER;
   }
}
