// Stand-in for Civs' town: its owners and its people with their rank.
package org.redcastlemedia.multitallented.civs.towns;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Town {

    private final Set<UUID> owners = new HashSet<>();
    private final Map<UUID, String> people = new HashMap<>();

    public Town(UUID owner) {
        this.owners.add(owner);
        this.people.put(owner, "owner");
    }

    public Set<UUID> getOwners() {
        return this.owners;
    }

    public Map<UUID, String> getPeople() {
        return this.people;
    }
}
