// Stand-in for HuskTowns' chunk: the x and z of a claimed chunk.
package net.william278.husktowns.claim;

public class Chunk {

    private final int x;
    private final int z;

    public Chunk(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public int getX() {
        return this.x;
    }

    public int getZ() {
        return this.z;
    }
}
