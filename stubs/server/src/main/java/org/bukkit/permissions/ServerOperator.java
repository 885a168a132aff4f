// Stand-in for the Bukkit server API (not served): something that can be an operator.
package org.bukkit.permissions;

public interface ServerOperator {

    boolean isOp();
}
