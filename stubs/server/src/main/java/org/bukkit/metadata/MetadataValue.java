// Stand-in for the Bukkit server API (not served): a value a plug-in attaches to something.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {

    Object value();

    long asLong();

    Plugin getOwningPlugin();
}
