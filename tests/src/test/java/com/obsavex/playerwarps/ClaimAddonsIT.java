/*
 * Runs one shared script under many claim add-ons, one test case per host plug-in. A warp is
 * allowed only inside a claim its setter owns. The three test methods differ in what follows:
 * claims deleted together with their warps, faction land removed on disband, and claims with no
 * deletion step.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static com.obsavex.playerwarps.StandInServer.expect;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The claim add-ons that share one run, one test each: host stand-in, add-on folder, the host's commands, what it calls a claim. */
class ClaimAddonsIT {

    /** Steve's warp outside a claim is refused, Alex's in Steve's claim too (only-land is on); then Steve deletes the claim, if delete is given. */
    private static String run(String host, String folder, String create, String delete) throws Exception {
        // The folder's four-character number prefix is cut off for the jar and expansion names:
        // 004_askyblock gives askyblock-addon.jar and enable("askyblock"). With no delete command,
        // "wait 0" takes its place, so every script has the same steps and ends with the console
        // listing warps.
        return new StandInServer().add("stubs/" + host + "/target/" + host + ".jar", false)
                .add(folder + "/target/" + folder.substring(4) + "-addon.jar", true).enable(folder.substring(4))
                .run("join Steve", "wait 20", "Steve: /pw set alpha", "Steve: /" + create, "Steve: /pw set beta", "join Alex",
                        "tp Alex world 1 64 1", "Alex: /pw set gamma", "wait 20", delete == null ? "wait 0" : "Steve: /" + delete, "wait 20", "console pw list");
    }

    /**
     * For example, "plot" gives "inside a plot." and "island" gives "on an island."
     */
    private static String where(String claim) {
        return claim.equals("island") ? "on an island." : "inside a " + claim + ".";
    }

    @ParameterizedTest(name = "{1}")
    @CsvSource({"askyblock, 004_askyblock, island create, island delete, island", "bentobox, 006_bentobox, is create, is delete, island",
            "fabledskyblock, 016_fabledskyblock, skyblock create, skyblock delete, island",
            "griefdefender, 022_griefdefender, gd claim, gd abandon, claim", "griefprevention, 023_griefprevention, gp claim, gp abandon, claim",
            "iridiumskyblock, 027_iridiumskyblock, is create, is delete, island", "kingdomsx, 029_kingdomsx, k claim, k unclaim, land",
            "plotsquared, 035_plotsquared, plot claim, plot delete, plot", "ultimateclaims, 045_ultimateclaims, c claim, c dissolve, claim",
            "uxmclaims, 046_uxmclaims, claim create, claim delete, claim"})
    void warpsOnlyInsideTheOwnersClaimMadeAndRemovedWithIt(String host, String folder, String create, String delete, String claim) throws Exception {
        String out = run(host, folder, create, delete);
        // Creating the claim also makes a warp named after its owner, announced on the console.
        // After the delete, both that warp and beta are removed, so the list is empty.
        expect(out, "[Steve] [PlayerWarps] Warps can only be set " + where(claim),
                "[console] [PlayerWarps] Successfully created a warp named Steve", "[Steve] [PlayerWarps] Warp beta has been set.",
                "[Alex] [PlayerWarps] You do not own this " + claim + ".", "There are no warps yet.");
        // The two removals come in either order.
        assertTrue(out.contains("[console] [PlayerWarps] Successfully removed a warp named Steve")
                && out.contains("[console] [PlayerWarps] Successfully removed a warp named beta"), out);
    }

    /**
     * Faction hosts word each refusal with "claim", and only beta's removal is expected on
     * disband. 039_saberfactions runs on the factionsuuid host jar.
     */
    @ParameterizedTest(name = "{1}")
    @CsvSource({"factions, 017_factions, f create", "factionsuuid, 018_factionsuuid, f claim", "factionsuuid, 039_saberfactions, f claim"})
    void warpsOnlyInTheLeadersLandRemovedOnDisband(String host, String folder, String create) throws Exception {
        expect(run(host, folder, create, "f disband"), "[Steve] [PlayerWarps] Warps can only be set inside a claim.",
                "[Steve] [PlayerWarps] Warp beta has been set.", "[Alex] [PlayerWarps] You do not own this claim.",
                "[console] [PlayerWarps] Successfully removed a warp named beta");
    }

    /**
     * These hosts get no delete step, so only the refusals and beta's success are checked.
     */
    @ParameterizedTest(name = "{1}")
    @CsvSource({"claimchunk, 009_claimchunk, chunk claim, claim", "crashclaim, 011_crashclaims, claim create, claim",
            "virtualrealty, 047_virtualrealty, vrplot create, plot", "xclaim, 049_xclaim, xclaim claim, claim"})
    void warpsOnlyInsideTheOwnersClaim(String host, String folder, String create, String claim) throws Exception {
        expect(run(host, folder, create, null), "[Steve] [PlayerWarps] Warps can only be set " + where(claim),
                "[Steve] [PlayerWarps] Warp beta has been set.", "[Alex] [PlayerWarps] You do not own this " + claim + ".");
    }
}
