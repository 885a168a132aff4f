// Stand-in for Residence's flag permissions: flags set for the area, per group and per player.
package com.bekvon.bukkit.residence.protection;

import com.bekvon.bukkit.residence.containers.Flags;
import org.bukkit.entity.Player;

import java.util.HashMap;
import java.util.Map;

public class FlagPermissions {

    private final Map<String, Boolean> areaFlags = new HashMap<>();
    private final Map<String, Map<String, Boolean>> groupFlags = new HashMap<>();
    private final Map<String, Map<String, Boolean>> playerFlags = new HashMap<>();
    private FlagPermissions parent;

    public void setFlag(String flag, boolean value) {
        this.areaFlags.put(flag, value);
    }

    public boolean has(Flags flag, boolean def, boolean checkParent) {
        if (this.areaFlags.containsKey(flag.toString())) return this.areaFlags.get(flag.toString());
        return checkParent && this.parent != null ? this.parent.has(flag, def, true) : def;
    }

    private boolean groupCheck(String group, String flag, boolean def) {
        return this.groupFlags.getOrDefault(group, Map.of()).getOrDefault(flag, def);
    }

    private Map<String, Boolean> getPlayerFlags(Player player, boolean allowCreate) {
        return allowCreate ? this.playerFlags.computeIfAbsent(player.getName(), name -> new HashMap<>()) : this.playerFlags.get(player.getName());
    }

    public FlagPermissions getParent() {
        return this.parent;
    }
}
