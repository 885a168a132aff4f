// Stand-in for the Bukkit server API (not served): makes new data containers for adapters.
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {
}
