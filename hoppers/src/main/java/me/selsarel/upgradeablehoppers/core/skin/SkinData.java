/*
 * Wraps a player's name, skin value and uuid in an immutable entry with public fields. SkinData
 * itself holds nothing else.
 */
package me.selsarel.upgradeablehoppers.core.skin;

import java.util.UUID;

/**
 * Skin values shared between servers.
 */
public class SkinData {

   public static class Entry {
      public final String name;
      public final String skin;
      public final UUID uuid;

      public Entry(String name, String skin, UUID uuid) {
         this.name = name;
         this.skin = skin;
         this.uuid = uuid;
      }
   }
}
