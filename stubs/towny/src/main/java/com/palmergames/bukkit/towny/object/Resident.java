// Stand-in for a Towny resident.
package com.palmergames.bukkit.towny.object;

import java.util.UUID;

public class Resident {

    private final UUID uuid;

    public Resident(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return this.uuid;
    }
}
