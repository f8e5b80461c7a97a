/*
 * Empty marker interface that the per-world stack registry implements.
 */
package me.selsarel.stacker.api.manager;

public interface StackedEntityManager {

}
