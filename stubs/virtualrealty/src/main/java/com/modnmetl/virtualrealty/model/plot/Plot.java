// Stand-in for VirtualRealty's plot: its owner and members.
package com.modnmetl.virtualrealty.model.plot;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Plot {

    private final UUID ownedBy;
    private final Map<UUID, PlotMember> members = new HashMap<>();

    public Plot(UUID ownedBy) {
        this.ownedBy = ownedBy;
    }

    public UUID getOwnedBy() {
        return this.ownedBy;
    }

    public PlotMember getMember(UUID uuid) {
        return this.members.get(uuid);
    }
}
