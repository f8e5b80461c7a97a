/*
 * Base for integrations that receive region unclaim and untrust callbacks. Its constructor
 * registers it with ClaimsIntegration, which enables it once. The default callbacks only log when
 * debug is on, and dispatch runs them either through the async scheduler or on the calling thread.
 */
package me.selsarel.upgradeablehoppers.core.integration;

import java.util.UUID;

import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.integration.region.lands.LandsRegion;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the region callbacks. Creating one registers it with the ClaimsIntegration.
 */
public abstract class RegionIntegration {

   protected final Plugin plugin;
   private final @Nullable String version;
   private final boolean async;
   /**
    * Not final, so ClaimsIntegration.reload can update it from the config.
    */
   private boolean debug;
   /**
    * Guards enable; once set, nothing clears it.
    */
   private boolean enabled;

   /**
    * @param version the region plug-in's version, shown when the integration is set up
    * @param async   whether callbacks run off the main thread
    */
   public RegionIntegration(Plugin plugin, @Nullable String version, boolean debug, boolean async) {
      this.plugin = plugin;
      this.version = version;
      this.debug = debug;
      this.async = async;
      ClaimsIntegration.register(this);
   }

   /**
    * Registers what the region plug-in needs to reach this integration.
    */
   public abstract void setup(Plugin main);

   public void onRegionUnclaim(LandsRegion region) {
      if (this.debug) {
         PluginCore.logInfo("[Integrations] Region unclaimed in " + region.world.getName() + " (" + region.claimType + ").");
      }
   }

   public void onUntrust(LandsRegion region, UUID target) {
      if (this.debug) {
         PluginCore.logInfo("[Integrations] " + target + " lost trust in a region in " + region.world.getName() + ".");
      }
   }

   /**
    * Sets the integration up once; later calls do nothing.
    */
   synchronized void enable() {
      if (this.enabled) {
         return;
      }

      // Set before setup, so a setup that throws is not retried by later calls.
      this.enabled = true;
      setup(this.plugin);
      // A null version leaves the version part out of the log line.
      PluginCore.logInfo("[Integrations] Enabled region integration " + getClass().getSimpleName() + (this.version == null ? "" : " for version " + this.version) + ".");
   }

   void setDebug(boolean debug) {
      this.debug = debug;
   }

   void dispatch(Runnable callback) {
      if (this.async) {
         Bukkit.getScheduler().runTaskAsynchronously(this.plugin, callback);
      } else {
         // A synchronous integration runs the callback on whichever thread called dispatch.
         callback.run();
      }
   }
}
