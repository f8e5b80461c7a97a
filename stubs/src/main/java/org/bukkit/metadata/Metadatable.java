// Stand-in for the Bukkit API (org.bukkit.metadata.Metadatable): objects that carry plug-in metadata.
package org.bukkit.metadata;

public interface Metadatable {
   void setMetadata(String metadataKey, MetadataValue newMetadataValue);

   boolean hasMetadata(String metadataKey);
}
