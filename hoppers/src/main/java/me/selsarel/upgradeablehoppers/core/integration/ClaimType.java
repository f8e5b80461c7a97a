/*
 * Pairs each claim type with a coarser Kind: CHUNK maps to CLAIMING, and LAND to LAND.
 */
package me.selsarel.upgradeablehoppers.core.integration;

/**
 * What a region callback is about: one chunk given up by a land that stays, or a whole land.
 */
public enum ClaimType {
   CHUNK(Kind.CLAIMING),
   LAND(Kind.LAND);

   public enum Kind {
      CLAIMING,
      LAND
   }

   private final Kind kind;

   ClaimType(Kind kind) {
      this.kind = kind;
   }

   public Kind getKind() {
      return this.kind;
   }
}
