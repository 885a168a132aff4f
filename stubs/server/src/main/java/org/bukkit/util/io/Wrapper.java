// Stand-in for the Bukkit server API (not served): the serialized form of a Bukkit object in an object stream.
package org.bukkit.util.io;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;

final class Wrapper<T extends Map<String, ?> & Serializable> implements Serializable {

    private static final long serialVersionUID = -986209235411767547L;

    final T map;

    static Wrapper<LinkedHashMap<String, Object>> newWrapper(ConfigurationSerializable obj) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY, ConfigurationSerialization.getAlias(obj.getClass()));
        map.putAll(obj.serialize());
        return new Wrapper<>(map);
    }

    private Wrapper(T map) {
        this.map = map;
    }
}
