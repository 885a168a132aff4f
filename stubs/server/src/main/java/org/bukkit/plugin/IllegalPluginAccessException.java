// Stand-in for the Bukkit server API (not served): a plug-in loading failure.
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {

    public IllegalPluginAccessException(String message) {
        super(message);
    }

    public IllegalPluginAccessException(Throwable cause) {
        super(cause);
    }

    public IllegalPluginAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
