// Stand-in for the Bukkit API (org.bukkit.permissions.ServerOperator): the operator flag of a sender or player.
package org.bukkit.permissions;

public interface ServerOperator {
    boolean isOp();

    void setOp(boolean value);
}
