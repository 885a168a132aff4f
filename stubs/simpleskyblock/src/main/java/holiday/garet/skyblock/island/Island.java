// Stand-in for SimpleSkyblock's island: its leader and members.
package holiday.garet.skyblock.island;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Island {

    private final UUID leader;
    private final List<UUID> members = new ArrayList<>();

    public Island(UUID leader) {
        this.leader = leader;
    }

    public UUID getLeader() {
        return this.leader;
    }

    public List<UUID> getMembers() {
        return this.members;
    }
}
