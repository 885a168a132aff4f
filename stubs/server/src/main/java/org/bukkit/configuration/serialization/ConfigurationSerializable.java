// Stand-in for the Bukkit server API (not served): an object that turns into a map for configurations.
package org.bukkit.configuration.serialization;

import java.util.Map;

public interface ConfigurationSerializable {

    Map<String, Object> serialize();
}
