// Stand-in for the Bukkit server API (not served): who has a permission by default.
package org.bukkit.permissions;

import java.util.Locale;

public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) {
        switch (this) {
            case TRUE:
                return true;
            case OP:
                return op;
            case NOT_OP:
                return !op;
            default:
                return false;
        }
    }

    public static PermissionDefault getByName(String name) {
        // Bukkit also accepts aliases such as "admin" and "notoperator"; this stub returns null
        // for them.
        switch (name.toLowerCase(Locale.ROOT).replaceAll("[^a-z!]", "")) {
            case "true":
                return TRUE;
            case "false":
                return FALSE;
            case "op":
            case "isop":
            case "operator":
                return OP;
            case "!op":
            case "notop":
            case "isnotop":
                return NOT_OP;
            default:
                return null;
        }
    }
}
