/*
 * Maps requirement type names from config to requirement classes and creates instances by
 * reflection. Each key under a requirements section must be a subsection with a "type" value. A
 * matched type is instantiated through its constructor that takes a ConfigurationSection.
 */
package com.obsavex.playerwarps.requirement;

import com.obsavex.playerwarps.gui.base.ClickRequirement;
import com.obsavex.playerwarps.utils.MessageSender;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

/*
This enum class maps different requirement types to their corresponding classes.
 */
public enum Requirements {

    HAS_PERMISSION(PermissionRequirement.class),
    HAS_MONEY(MoneyRequirement.class),
    STRING_EQUALS(StringEqualsRequirement.class);


    private final Class<? extends ClickRequirement> daClass;

    Requirements(Class<? extends ClickRequirement> daClass) {
        this.daClass = daClass;
    }

    public Class<? extends ClickRequirement> getRequirementClass() {
        return daClass;
    }

    public static Requirements fromName(String name) {
        // A missing type counts as an invalid one
        if (name == null) return null;
        for (Requirements requirement : Requirements.values()) {
            // Underscores become spaces and case is ignored, so "has money", "Has_Money" and "HAS
            // MONEY" all match HAS_MONEY.
            if (requirement.name().replace("_", " ").equalsIgnoreCase(name.replace("_", " "))) {
                return requirement;
            }
        }
        return null;
    }

    public static List<ClickRequirement> loadRequirements(ConfigurationSection section) {
        // A missing section gives null rather than an empty list, so callers must handle both.
        if (section == null) return null;
        List<ClickRequirement> requirements = new ArrayList<>();
        Requirements type;
        for (String key : section.getKeys(false)) {
            ConfigurationSection configurationSection = section.getConfigurationSection(key);
            MessageSender.debug(section + " " + key);
            // A key that is a plain value rather than a subsection has no type and is skipped with
            // a warning.
            type = Requirements.fromName(configurationSection == null ? null : configurationSection.getString("type"));
            if (type == null) {
                MessageSender.warn("Invalid requirement type: " + section.getString(key + ".type"));
                continue;
            }
            // Any constructor failure prints the error and drops only that entry. The others still
            // load, in the order of the config keys.
            try {
                requirements.add(
                        type.getRequirementClass()
                                .getDeclaredConstructor(ConfigurationSection.class)
                                .newInstance(configurationSection)
                );
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return requirements;
    }
}
