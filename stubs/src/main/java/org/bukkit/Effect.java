// Stand-in for the Bukkit API (org.bukkit.Effect): the effects this project plays.
package org.bukkit;

public enum Effect {
   SMOKE, MOBSPAWNER_FLAMES, ENDER_SIGNAL, STEP_SOUND, ELECTRIC_SPARK
}
