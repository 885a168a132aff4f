// Stand-in for the Bukkit server API (not served): a metadata value fixed at creation.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {

    private final Plugin owningPlugin;
    private final Object internalValue;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        this.owningPlugin = owningPlugin;
        this.internalValue = value;
    }

    @Override
    public Object value() {
        return internalValue;
    }

    /**
     * Unlike Bukkit, which gives 0 for both, this stub gives asLong 1 for true and 2 for "2.5".
     */
    private Number number() {
        Object v = value();
        if (v instanceof Number) return (Number) v;
        if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
        try {
            return v == null ? 0 : Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public long asLong() {
        return number().longValue();
    }

    @Override
    public Plugin getOwningPlugin() {
        return owningPlugin;
    }
}
