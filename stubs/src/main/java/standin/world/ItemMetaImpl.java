// Stand-in for the server's item meta (org.bukkit.inventory.meta.ItemMeta): name, lore, flags and persistent data.
package standin.world;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMetaImpl implements ItemMeta {
   private String displayName;
   private List<String> lore;
   private Integer customModelData;
   private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
   private boolean unbreakable;
   private DataContainer data = new DataContainer();

   /**
    * Only player heads get a specialised meta here; the server gives many other materials their
    * own meta types, such as books or leather armour.
    */
   public static ItemMetaImpl create(Material type) {
      return type == Material.PLAYER_HEAD ? new SkullMetaImpl() : new ItemMetaImpl();
   }

   /** A copy of the meta in the class the material takes; the common parts carry over. */
   public static ItemMetaImpl convert(ItemMetaImpl meta, Material type) {
      ItemMetaImpl target = create(type);
      if (target.getClass() == meta.getClass()) {
         return meta.clone();
      }
      target.displayName = meta.displayName;
      target.lore = meta.lore == null ? null : new ArrayList<>(meta.lore);
      target.customModelData = meta.customModelData;
      target.flags = EnumSet.copyOf(meta.flags);
      target.unbreakable = meta.unbreakable;
      target.data = meta.data.copy();
      return target;
   }

   public boolean isEmpty() {
      return displayName == null && lore == null && customModelData == null && flags.isEmpty() && !unbreakable && data.isEmpty();
   }

   @Override
   public boolean hasDisplayName() {
      return displayName != null && !displayName.isEmpty();
   }

   @Override
   public String getDisplayName() {
      return displayName == null ? "" : displayName;
   }

   @Override
   public void setDisplayName(String name) {
      this.displayName = name == null || name.isEmpty() ? null : name;
   }

   @Override
   public boolean hasLore() {
      return lore != null && !lore.isEmpty();
   }

   @Override
   public List<String> getLore() {
      return lore == null ? null : new ArrayList<>(lore);
   }

   @Override
   public void setLore(List<String> lore) {
      this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
   }

   @Override
   public boolean hasCustomModelData() {
      return customModelData != null;
   }

   @Override
   public int getCustomModelData() {
      if (customModelData == null) {
         throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
      }
      return customModelData;
   }

   @Override
   public void setCustomModelData(Integer data) {
      this.customModelData = data;
   }

   @Override
   public void addItemFlags(ItemFlag... itemFlags) {
      flags.addAll(List.of(itemFlags));
   }

   @Override
   public Set<ItemFlag> getItemFlags() {
      return EnumSet.copyOf(flags);
   }

   @Override
   public boolean isUnbreakable() {
      return unbreakable;
   }

   @Override
   public void setUnbreakable(boolean unbreakable) {
      this.unbreakable = unbreakable;
   }

   @Override
   public PersistentDataContainer getPersistentDataContainer() {
      return data;
   }

   @Override
   public ItemMetaImpl clone() {
      try {
         ItemMetaImpl copy = (ItemMetaImpl) super.clone();
         copy.lore = lore == null ? null : new ArrayList<>(lore);
         copy.flags = EnumSet.copyOf(flags);
         copy.data = data.copy();
         return copy;
      } catch (CloneNotSupportedException e) {
         throw new Error(e);
      }
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof ItemMetaImpl m && m.getClass() == getClass() && Objects.equals(displayName, m.displayName)
         && Objects.equals(lore, m.lore) && Objects.equals(customModelData, m.customModelData) && flags.equals(m.flags)
         && unbreakable == m.unbreakable && data.equals(m.data);
   }

   @Override
   public int hashCode() {
      return Objects.hash(displayName, lore, customModelData, flags, unbreakable, data);
   }

   @Override
   public String toString() {
      return getClass().getSimpleName() + "{name=" + displayName + ", lore=" + lore + ", data=" + data + "}";
   }
}
