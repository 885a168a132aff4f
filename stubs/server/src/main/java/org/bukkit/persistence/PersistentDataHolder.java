// Stand-in for the Bukkit server API (not served): something with a persistent data container.
package org.bukkit.persistence;

public interface PersistentDataHolder {

    PersistentDataContainer getPersistentDataContainer();
}
