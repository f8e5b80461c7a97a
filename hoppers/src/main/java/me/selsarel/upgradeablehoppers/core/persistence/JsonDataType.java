/*
 * Lets Bukkit persistent data containers hold Gson JSON values by storing them as strings.
 */
package me.selsarel.upgradeablehoppers.core.persistence;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

/**
 * Stores a JSON value as its text.
 */
public class JsonDataType implements PersistentDataType<String, JsonElement> {

  @NotNull
  @Override
  public Class<String> getPrimitiveType() {
    return String.class;
  }

  @NotNull
  @Override
  public Class<JsonElement> getComplexType() {
    return JsonElement.class;
  }

  @NotNull
  @Override
  public String toPrimitive(@NotNull JsonElement complex, @NotNull PersistentDataAdapterContext context) {
    // Gson's toString writes compact JSON, which parseString reads back.
    return complex.toString();
  }

  @NotNull
  @Override
  public JsonElement fromPrimitive(@NotNull String primitive, @NotNull PersistentDataAdapterContext context) {
    // Text that is not valid JSON makes parseString throw JsonSyntaxException.
    return JsonParser.parseString(primitive);
  }
}
