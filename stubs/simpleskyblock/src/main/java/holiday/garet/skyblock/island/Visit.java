// Stand-in for SimpleSkyblock's island visit: the island visited.
package holiday.garet.skyblock.island;

public class Visit {

    private final Island island;

    public Visit(Island island) {
        this.island = island;
    }

    public Island getIsland() {
        return this.island;
    }
}
