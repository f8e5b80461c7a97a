// Stand-in for the Lands levels handler: the configured land and nation levels with their sections, and the cached land requirements.
package me.selsarel.lands.api.levels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.selsarel.lands.api.levels.requirement.CachedRequirement;

import org.bukkit.configuration.ConfigurationSection;

public class LevelsHandler {

   private final Map<Level, ConfigurationSection> landSection = new LinkedHashMap<>();
   private final Map<Level, ConfigurationSection> nationSection = new LinkedHashMap<>();
   private final List<CachedRequirement> cachedLandRequirements = new ArrayList<>();
   private boolean loaded;

   public void setLoaded() {
      this.loaded = true;
   }

   /**
    * Null until the levels are loaded.
    */
   public Map<Level, ConfigurationSection> getLandSection() {
      return this.loaded ? this.landSection : null;
   }

   /**
    * Null until the levels are loaded.
    */
   public Map<Level, ConfigurationSection> getNationSection() {
      return this.loaded ? this.nationSection : null;
   }

   public void addLandLevel(Level level, ConfigurationSection section) {
      this.landSection.put(level, section);
   }

   public void addNationLevel(Level level, ConfigurationSection section) {
      this.nationSection.put(level, section);
   }

   public void registerCachedLandRequirement(CachedRequirement requirement) {
      this.cachedLandRequirements.add(requirement);
   }

   public List<CachedRequirement> getCachedLandRequirements() {
      return Collections.unmodifiableList(this.cachedLandRequirements);
   }
}
