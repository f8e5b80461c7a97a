// Stand-in for the server's item serialization (used by org.bukkit.util.io): an item stack as plain serializable values.
package standin.world;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;

public final class ItemSerial {
   private ItemSerial() {
   }

   /** An item stack written out: material name, amount and its meta as a map (null without meta). */
   public record Form(String type, int amount, HashMap<String, Object> meta) implements Serializable {
   }

   public static Form write(ItemStack stack) {
      HashMap<String, Object> meta = null;
      if (stack.hasItemMeta()) {
         ItemMeta itemMeta = stack.getItemMeta();
         // Only the display name, lore, custom model data, flags, unbreakable, persistent data and
         // a skull's profile are written. Enchantments, attribute modifiers, damage and the fields
         // of other meta types are lost. The server's ItemStack serialization keeps them.
         meta = new HashMap<>();
         if (itemMeta.hasDisplayName()) {
            meta.put("name", itemMeta.getDisplayName());
         }
         if (itemMeta.hasLore()) {
            meta.put("lore", new ArrayList<>(itemMeta.getLore()));
         }
         if (itemMeta.hasCustomModelData()) {
            meta.put("model", itemMeta.getCustomModelData());
         }
         ArrayList<String> flags = new ArrayList<>();
         itemMeta.getItemFlags().forEach(flag -> flags.add(flag.name()));
         meta.put("flags", flags);
         meta.put("unbreakable", itemMeta.isUnbreakable());
         meta.put("data", toMap(itemMeta.getPersistentDataContainer()));
         if (itemMeta instanceof SkullMeta skull && skull.getOwnerProfile() != null) {
            meta.put("profile-id", skull.getOwnerProfile().getUniqueId());
            meta.put("profile-name", skull.getOwnerProfile().getName());
            URL skin = skull.getOwnerProfile().getTextures().getSkin();
            meta.put("skin", skin == null ? null : skin.toString());
         }
      }
      return new Form(stack.getType().name(), stack.getAmount(), meta);
   }

   @SuppressWarnings("unchecked")
   public static ItemStack read(Form form) throws java.io.InvalidObjectException {
      Material type = Material.getMaterial(form.type());
      if (type == null) {
         throw new java.io.InvalidObjectException("Unknown material " + form.type());
      }
      ItemStack stack = new ItemStack(type, form.amount());
      Map<String, Object> map = form.meta();
      if (map != null && !type.isAir()) {
         ItemMeta meta = stack.getItemMeta();
         meta.setDisplayName((String) map.get("name"));
         meta.setLore((List<String>) map.get("lore"));
         meta.setCustomModelData((Integer) map.get("model"));
         for (String flag : (List<String>) map.get("flags")) {
            meta.addItemFlags(ItemFlag.valueOf(flag));
         }
         meta.setUnbreakable((Boolean) map.get("unbreakable"));
         fromMap((Map<String, Object>) map.get("data"), (DataContainer) meta.getPersistentDataContainer());
         if (meta instanceof SkullMeta skull && (map.containsKey("profile-id") || map.containsKey("profile-name"))) {
            ProfileImpl profile = new ProfileImpl((UUID) map.get("profile-id"), (String) map.get("profile-name"));
            try {
               profile.getTextures().setSkin(map.get("skin") == null ? null : new URL((String) map.get("skin")));
            } catch (MalformedURLException e) {
               throw new java.io.InvalidObjectException("Bad skin URL " + map.get("skin"));
            }
            skull.setOwnerProfile(profile);
         }
         stack.setItemMeta(meta);
      }
      return stack;
   }

   private static HashMap<String, Object> toMap(PersistentDataContainer container) {
      HashMap<String, Object> map = new HashMap<>();
      for (NamespacedKey key : container.getKeys()) {
         map.put(key.toString(), toPlain(((DataContainer) container).raw(key)));
      }
      return map;
   }

   private static Object toPlain(Object value) {
      if (value instanceof PersistentDataContainer nested) {
         return toMap(nested);
      } else if (value instanceof PersistentDataContainer[] array) {
         ArrayList<Object> list = new ArrayList<>();
         for (PersistentDataContainer nested : array) {
            list.add(toMap(nested));
         }
         return list;
      }
      return value;
   }

   @SuppressWarnings("unchecked")
   private static void fromMap(Map<String, Object> map, DataContainer target) {
      for (Map.Entry<String, Object> e : map.entrySet()) {
         String[] parts = e.getKey().split(":", 2);
         Object value = e.getValue();
         if (value instanceof Map<?, ?> nested) {
            DataContainer container = new DataContainer();
            fromMap((Map<String, Object>) nested, container);
            value = container;
         } else if (value instanceof List<?> list) {
            PersistentDataContainer[] array = new PersistentDataContainer[list.size()];
            for (int i = 0; i < array.length; i++) {
               DataContainer container = new DataContainer();
               fromMap((Map<String, Object>) list.get(i), container);
               array[i] = container;
            }
            value = array;
         }
         target.putRaw(new NamespacedKey(parts[0], parts[1]), value);
      }
   }
}
