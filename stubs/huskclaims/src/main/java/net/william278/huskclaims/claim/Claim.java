// Stand-in for HuskClaims' claim: its owner and the players trusted in it, each with a trust level.
package net.william278.huskclaims.claim;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Claim {

    private final UUID owner;
    private final Map<UUID, String> trustedUsers = new ConcurrentHashMap<>();

    public Claim(UUID owner) {
        this.owner = owner;
    }

    public Optional<UUID> getOwner() {
        return Optional.ofNullable(this.owner);
    }

    public Map<UUID, String> getTrustedUsers() {
        return this.trustedUsers;
    }
}
