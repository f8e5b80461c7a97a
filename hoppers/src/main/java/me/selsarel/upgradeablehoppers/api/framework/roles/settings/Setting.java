/*
 * The common base of role settings, which each have a name.
 */
package me.selsarel.upgradeablehoppers.api.framework.roles.settings;

/**
 * A permission a trust role can grant.
 */
public interface Setting {

    String getName();
}
