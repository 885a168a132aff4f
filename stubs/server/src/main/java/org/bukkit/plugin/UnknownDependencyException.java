// Stand-in for the Bukkit server API (not served): a plug-in loading failure.
package org.bukkit.plugin;

public class UnknownDependencyException extends RuntimeException {

    public UnknownDependencyException(String message) {
        super(message);
    }

    public UnknownDependencyException(Throwable cause) {
        super(cause);
    }

    public UnknownDependencyException(String message, Throwable cause) {
        super(message, cause);
    }
}
