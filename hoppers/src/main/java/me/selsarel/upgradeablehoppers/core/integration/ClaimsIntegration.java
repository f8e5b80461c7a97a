/*
 * Single shared registry of region integrations, created lazily by the first register call.
 * register adds an integration and schedules its enable through PluginCore. The instance methods
 * fan each call out to every registered integration, and each integration chooses the thread its
 * callback runs on.
 */
package me.selsarel.upgradeablehoppers.core.integration;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.integration.region.lands.LandsRegion;

import org.jetbrains.annotations.Nullable;

/**
 * Bridge between the claim plug-ins and the region integrations. It exists once the first region
 * integration is created.
 */
public class ClaimsIntegration {

   private static @Nullable ClaimsIntegration instance;
   /**
    * Copy-on-write, so the forEach calls can run while register adds another integration.
    */
   private final List<RegionIntegration> integrations = new CopyOnWriteArrayList<>();

   public static @Nullable ClaimsIntegration getInstance() {
      return instance;
   }

   /**
    * The integration is set up when the core enables, or at once if it already has.
    */
   static synchronized void register(RegionIntegration integration) {
      if (instance == null) {
         instance = new ClaimsIntegration();
      }

      instance.integrations.add(integration);
      PluginCore.scheduleRun(integration::enable, true);
   }

   /**
    * Calling this again repeats nothing, since each integration's enable returns at once after its
    * first run.
    */
   public void enable() {
      this.integrations.forEach(RegionIntegration::enable);
   }

   /**
    * Picks up the debug switch again after the config was reloaded.
    */
   public void reload() {
      this.integrations.forEach(integration -> integration.setDebug(PluginCore.isDebugEnabled()));
   }

   public void onRegionUnclaim(LandsRegion region) {
      // Each integration decides through dispatch whether its callback runs async or on this
      // thread.
      this.integrations.forEach(integration -> integration.dispatch(() -> integration.onRegionUnclaim(region)));
   }

   public void onUntrust(LandsRegion region, UUID target) {
      this.integrations.forEach(integration -> integration.dispatch(() -> integration.onUntrust(region, target)));
   }
}
