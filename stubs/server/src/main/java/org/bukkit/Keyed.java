// Stand-in for the Bukkit server API (not served): something with a namespaced key.
package org.bukkit;

public interface Keyed {

    NamespacedKey getKey();
}
