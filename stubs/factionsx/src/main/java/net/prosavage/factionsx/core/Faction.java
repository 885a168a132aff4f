// Stand-in for a FactionsX faction: its leader and members; one without a leader is a system faction (the wilderness).
package net.prosavage.factionsx.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class Faction {

    private final FPlayer leader;
    private final List<UUID> members = new ArrayList<>();

    public Faction(FPlayer leader) {
        this.leader = leader;
        if (leader != null) this.members.add(leader.getUuid());
    }

    public boolean isSystemFaction() {
        return this.leader == null;
    }

    public FPlayer getLeader() {
        return this.leader;
    }

    public Collection<UUID> getFactionMembers() {
        return this.members;
    }
}
