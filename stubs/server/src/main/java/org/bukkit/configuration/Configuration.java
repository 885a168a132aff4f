// Stand-in for the Bukkit server API (not served): the root of a configuration tree, with defaults.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {

    void setDefaults(Configuration defaults);

    Configuration getDefaults();
}
