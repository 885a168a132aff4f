// Stand-in for CrashClaim's claim: its owner and permissions.
package net.crashcraft.crashclaim.claimobjects;

import java.util.UUID;

public class Claim {

    private final UUID owner;
    private final PermGroup perms = new PermGroup();

    public Claim(UUID owner) {
        this.owner = owner;
    }

    public UUID getOwner() {
        return this.owner;
    }

    public PermGroup getPerms() {
        return this.perms;
    }
}
