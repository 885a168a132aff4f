// Stand-in for HuskTowns' town claim: a chunk a town holds.
package net.william278.husktowns.claim;

import net.william278.husktowns.town.Town;

public record TownClaim(Town town, Claim claim) {
}
