package me.selsarel.upgradeablehoppers.cache;

/**
 * Implemented by anything that can rebuild its cached state on request.
 */
public interface Refreshable {
  void refresh();

  default void updateBlockState() { refresh(); }
}
