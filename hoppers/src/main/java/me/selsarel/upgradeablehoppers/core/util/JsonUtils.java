/*
 * Reads optional string fields from Gson objects.
 */
package me.selsarel.upgradeablehoppers.core.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.jetbrains.annotations.Nullable;

/**
 * JSON reads.
 */
public class JsonUtils {

   /**
    * Null for a missing key and for a JSON null.
    */
   @Nullable
   public static String getString(JsonObject object, String key) {
      JsonElement element = object.get(key);
      // A number or boolean member comes back as its text, because getAsString converts
      // primitives.
      return element == null || element.isJsonNull() ? null : element.getAsString();
   }
}
