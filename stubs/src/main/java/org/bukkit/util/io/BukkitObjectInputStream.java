// Stand-in for the Bukkit API (org.bukkit.util.io.BukkitObjectInputStream): reads what BukkitObjectOutputStream wrote.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import standin.world.ItemSerial;

public class BukkitObjectInputStream extends ObjectInputStream {
   public BukkitObjectInputStream(InputStream in) throws IOException {
      super(in);
      enableResolveObject(true);
   }

   @Override
   protected Object resolveObject(Object obj) throws IOException {
      // Only ItemSerial forms are resolved here; Bukkit's stream resolves any wrapped
      // ConfigurationSerializable.
      return obj instanceof ItemSerial.Form form ? ItemSerial.read(form) : super.resolveObject(obj);
   }
}
