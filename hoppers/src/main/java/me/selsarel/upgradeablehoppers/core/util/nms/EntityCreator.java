/*
 * Creates a Bukkit entity of a given type at a location through World.createEntity, which is
 * looked up by reflection, and returns that same entity in both slots of a two-element array.
 */
package me.selsarel.upgradeablehoppers.core.util.nms;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

/**
 * Creates an entity without adding it to the world. The server's createEntity is looked up at
 * run time, because older servers do not have it.
 */
public class EntityCreator {

   /**
    * Element 0 is the handle that is later added to the world, element 1 the Bukkit entity; both
    * are the created entity here.
    */
   public static Object[] createEntity(EntityType type, Location location) throws ClassNotFoundException, InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      Class<? extends Entity> entityClass = type.getEntityClass();
      // A type whose getEntityClass returns null has no class to create, so it is reported as a
      // missing class and createEntity is never called.
      if (entityClass == null) {
         throw new ClassNotFoundException("No entity class for " + type);
      }

      Method create = World.class.getMethod("createEntity", Location.class, Class.class);
      Entity entity = (Entity) create.invoke(location.getWorld(), location, entityClass);
      return new Object[]{entity, entity};
   }
}
