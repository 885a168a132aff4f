package com.obsavex.playerwarps.gui.base;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * One configured requirement (a child of a view-, click- or open-requirements section), built
 * reflectively by Requirements.loadRequirements. Results are cached per player and key until
 * reset.
 */
public abstract class ClickRequirement {

    protected ConfigurationSection section;
    /**
     * Read from the section's "inverted" key: the requirement passes when its check fails.
     */
    protected boolean inverted;
    private final Map<UUID, Map<String, Boolean>> results = new ConcurrentHashMap<>();

    protected ClickRequirement(ConfigurationSection section) {
        this.section = section;
        this.inverted = section != null && section.getBoolean("inverted");
    }

    public abstract boolean isSatisfied(Player player);

    public boolean isSatisfied(Player player, Object placeholders) {
        return this.isSatisfied(player);
    }

    public boolean check(Player player) {
        return this.isSatisfied(player);
    }

    public ConfigurationSection getConfig() {
        return this.section;
    }

    /**
     * The stored result for this key, already inverted, or null when none is stored.
     */
    protected Boolean getCachedResult(Player player, String key) {
        Map<String, Boolean> stored = this.results.get(player.getUniqueId());
        return stored == null ? null : stored.get(key);
    }

    protected boolean handleResult(String key, boolean result, Player player) {
        boolean satisfied = result != this.inverted;
        this.results.computeIfAbsent(player.getUniqueId(), uuid -> new HashMap<>()).put(key, satisfied);
        return satisfied;
    }

    public void reset(UUID uuid) {
        this.results.remove(uuid);
    }
}
