// Stand-in for FactionsX's FLocation: a chunk of a world.
package net.prosavage.factionsx.persist.data;

public record FLocation(long x, long z, String world) {
}
