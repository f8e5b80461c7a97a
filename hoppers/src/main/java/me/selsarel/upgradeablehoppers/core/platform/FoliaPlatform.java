/*
 * Reuses PaperAdapter as is, overriding only the server type and the name reported for the server.
 */
package me.selsarel.upgradeablehoppers.core.platform;

import me.selsarel.upgradeablehoppers.impl.platform.PaperAdapter;
import me.selsarel.upgradeablehoppers.impl.platform.ServerType;

/**
 * Folia is a Paper fork: the Paper services apply, under its own server type.
 */
public class FoliaPlatform extends PaperAdapter {

   @Override
   public ServerType getServerType() {
      return ServerType.FOLIA;
   }

   @Override
   public String getServerName() {
      return "Folia";
   }
}
