/*
 * Keeps all PaperAdapter behaviour and only reports the MULTIPAPER type and the name MultiPaper.
 */
package me.selsarel.upgradeablehoppers.core.platform;

import me.selsarel.upgradeablehoppers.impl.platform.PaperAdapter;
import me.selsarel.upgradeablehoppers.impl.platform.ServerType;

/**
 * MultiPaper is a Paper fork: the Paper services apply, under its own server type.
 */
public class MultiPaperPlatform extends PaperAdapter {

   @Override
   public ServerType getServerType() {
      return ServerType.MULTIPAPER;
   }

   @Override
   public String getServerName() {
      return "MultiPaper";
   }
}
