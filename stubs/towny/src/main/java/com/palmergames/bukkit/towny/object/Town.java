// Stand-in for a Towny town: mayor, residents and nation.
package com.palmergames.bukkit.towny.object;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Town {

    private final Resident mayor;
    private final List<Resident> residents = new ArrayList<>();
    public Nation nation;

    public Town(Resident mayor) {
        this.mayor = mayor;
        this.residents.add(mayor);
    }

    public Resident getMayor() {
        return this.mayor;
    }

    public boolean hasResident(UUID uuid) {
        return this.residents.stream().anyMatch(resident -> resident.getUUID().equals(uuid));
    }

    public List<Resident> getResidents() {
        return this.residents;
    }

    /**
     * No nation gives null here; Towny's getNation throws NotRegisteredException instead.
     */
    public Nation getNation() {
        return this.nation;
    }
}
