// Stand-in for the Bukkit API (org.bukkit.util.io.BukkitObjectOutputStream): Java serialization that can write item stacks.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import org.bukkit.inventory.ItemStack;
import standin.world.ItemSerial;

public class BukkitObjectOutputStream extends ObjectOutputStream {
   public BukkitObjectOutputStream(OutputStream out) throws IOException {
      super(out);
      enableReplaceObject(true);
   }

   @Override
   protected Object replaceObject(Object obj) throws IOException {
      // Only item stacks are replaced here; Bukkit's stream wraps any ConfigurationSerializable.
      return obj instanceof ItemStack stack ? ItemSerial.write(stack) : super.replaceObject(obj);
   }
}
