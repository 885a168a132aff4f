// Stand-in for the Bukkit server API (not served): a configuration kept in memory.
package org.bukkit.configuration;

public class MemoryConfiguration extends MemorySection implements Configuration {

    protected Configuration defaults;

    @Override
    public void setDefaults(Configuration defaults) {
        this.defaults = defaults;
    }

    @Override
    public Configuration getDefaults() {
        return defaults;
    }
}
