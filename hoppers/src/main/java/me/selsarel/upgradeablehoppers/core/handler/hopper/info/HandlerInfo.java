package me.selsarel.upgradeablehoppers.core.handler.hopper.info;

/**
 * Describes which hopper item handler to build.
 */
public interface HandlerInfo {

   /**
    * The version id handed to the handler.
    */
   int getOptions();
}
