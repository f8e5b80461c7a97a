// Stand-in for the Bukkit API (org.bukkit.projectiles.ProjectileSource): what can shoot a projectile.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
