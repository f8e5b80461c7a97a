// Stand-in for the Bukkit API (org.bukkit.metadata.MetadataValue): a plug-in's value attached to an object.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
   Object value();

   Plugin getOwningPlugin();
}
