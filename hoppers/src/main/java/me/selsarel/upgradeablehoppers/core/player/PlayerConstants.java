package me.selsarel.upgradeablehoppers.core.player;

import java.util.UUID;

/**
 * Player constants.
 */
public class PlayerConstants {
   /**
    * The owner used when a hopper item carries none.
    */
   public static final UUID DEFAULT_UUID = new UUID(0L, 1L);
}
