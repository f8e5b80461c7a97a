// Stand-in for the Bukkit API (org.bukkit.metadata.FixedMetadataValue): a metadata value that does not change.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
   private final Plugin owningPlugin;
   private final Object value;

   public FixedMetadataValue(Plugin owningPlugin, Object value) {
      this.owningPlugin = owningPlugin;
      this.value = value;
   }

   @Override
   public Object value() {
      return value;
   }

   @Override
   public int asInt() {
      return value instanceof Number n ? n.intValue() : value instanceof String s ? parse(s).intValue() : value instanceof Boolean b && b ? 1 : 0;
   }

   @Override
   public double asDouble() {
      return value instanceof Number n ? n.doubleValue() : value instanceof String s ? parse(s).doubleValue() : value instanceof Boolean b && b ? 1 : 0;
   }

   @Override
   public long asLong() {
      return value instanceof Number n ? n.longValue() : value instanceof String s ? parse(s).longValue() : value instanceof Boolean b && b ? 1 : 0;
   }

   @Override
   public boolean asBoolean() {
      return value instanceof Boolean b ? b : value instanceof Number n ? n.intValue() != 0 : value instanceof String s && Boolean.parseBoolean(s);
   }

   @Override
   public String asString() {
      return value == null ? "" : value.toString();
   }

   @Override
   public Plugin getOwningPlugin() {
      return owningPlugin;
   }

   @Override
   public void invalidate() {
   }

   private static Double parse(String s) {
      try {
         return Double.valueOf(s);
      } catch (NumberFormatException e) {
         return 0.0;
      }
   }
}
