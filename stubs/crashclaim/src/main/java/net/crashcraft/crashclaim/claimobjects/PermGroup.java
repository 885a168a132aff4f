// Stand-in for CrashClaim's permission group: the players given permissions in a claim.
package net.crashcraft.crashclaim.claimobjects;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PermGroup {

    private final Map<UUID, Integer> playerPermissions = new HashMap<>();

    public Map<UUID, Integer> getPlayerPermissions() {
        return this.playerPermissions;
    }
}
