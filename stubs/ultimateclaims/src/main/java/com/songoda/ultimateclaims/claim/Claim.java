// Stand-in for an UltimateClaims claim: its owner and members.
package com.songoda.ultimateclaims.claim;

import com.songoda.ultimateclaims.member.ClaimMember;

import java.util.ArrayList;
import java.util.List;

public class Claim {

    private final ClaimMember owner;
    private final List<ClaimMember> members = new ArrayList<>();

    public Claim(ClaimMember owner) {
        this.owner = owner;
    }

    public ClaimMember getOwner() {
        return this.owner;
    }

    public List<ClaimMember> getMembers() {
        return this.members;
    }
}
