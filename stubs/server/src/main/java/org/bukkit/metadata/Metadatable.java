// Stand-in for the Bukkit server API (not served): something that holds plug-in metadata.
package org.bukkit.metadata;

import java.util.List;

import org.bukkit.plugin.Plugin;

public interface Metadatable {

    void setMetadata(String metadataKey, MetadataValue newMetadataValue);

    List<MetadataValue> getMetadata(String metadataKey);

    void removeMetadata(String metadataKey, Plugin owningPlugin);
}
