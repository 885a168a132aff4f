// Stand-in for SimpleSkyblock's player: the island visit they are on, if any.
package holiday.garet.skyblock.island;

public class SkyblockPlayer {

    private Visit visiting;

    public boolean wasVisiting() {
        return this.visiting != null;
    }

    public Visit getVisiting() {
        return this.visiting;
    }

    public void setVisiting(Visit visiting) {
        this.visiting = visiting;
    }
}
