// Stand-in for HuskTowns' town: its mayor, its members with their role weight, and its level.
package net.william278.husktowns.town;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Town {

    private static int nextId;

    private final int id = ++nextId;
    private final UUID mayor;
    private final Map<UUID, Integer> members = new ConcurrentHashMap<>();
    private int level = 1;

    public Town(UUID mayor) {
        this.mayor = mayor;
        this.members.put(mayor, 3);
    }

    public int getId() {
        return this.id;
    }

    public UUID getMayor() {
        return this.mayor;
    }

    public Map<UUID, Integer> getMembers() {
        return this.members;
    }

    public int getLevel() {
        return this.level;
    }

    public void levelUp() {
        this.level++;
    }
}
