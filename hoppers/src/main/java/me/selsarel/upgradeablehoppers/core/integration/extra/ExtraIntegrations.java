/*
 * Queue of integration tasks that each load call drains and runs.
 */
package me.selsarel.upgradeablehoppers.core.integration.extra;

import java.util.ArrayList;
import java.util.List;

import me.selsarel.upgradeablehoppers.core.PluginCore;

/**
 * Integrations that other code adds to the core's start. Each one runs once, on the first load
 * after it was added.
 */
public final class ExtraIntegrations {

   private static final List<Runnable> pending = new ArrayList<>();

   private ExtraIntegrations() {
   }

   public static synchronized void add(Runnable integration) {
      pending.add(integration);
   }

   public static synchronized void load() {
      // Copying and clearing first means a task added while the batch runs waits for the next
      // load, and each task runs only once.
      List<Runnable> integrations = new ArrayList<>(pending);
      pending.clear();
      for (Runnable integration : integrations) {
         try {
            integration.run();
         } catch (Throwable e) {
            PluginCore.logError("Failed to load integration.", e);
         }
      }
   }
}
