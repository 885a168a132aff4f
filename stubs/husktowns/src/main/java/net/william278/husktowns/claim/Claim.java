// Stand-in for HuskTowns' claim: the chunk a town claims.
package net.william278.husktowns.claim;

public class Claim {

    private final Chunk chunk;

    public Claim(Chunk chunk) {
        this.chunk = chunk;
    }

    public Chunk getChunk() {
        return this.chunk;
    }
}
