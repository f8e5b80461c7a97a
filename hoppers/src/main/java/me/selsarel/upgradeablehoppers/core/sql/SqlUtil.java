/*
 * Builds table names from a prefix and a free-form name.
 */
package me.selsarel.upgradeablehoppers.core.sql;

/**
 * SQL naming helpers.
 */
public final class SqlUtil {

  private SqlUtil() {
  }

  /**
   * The prefix followed by the name, with every character other than a letter, digit or
   * underscore replaced by an underscore, so a world name can be used as a table name.
   */
  public static String toTableName(String prefix, String name) {
    // The prefix is sanitised too. For example, "uh_" with "my world-2" gives "uh_my_world_2".
    return (prefix + name).replaceAll("[^A-Za-z0-9_]", "_");
  }
}
