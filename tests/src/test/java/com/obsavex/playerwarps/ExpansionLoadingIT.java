/*
 * Checks how check-all-land asks the claim add-ons. Three stub hosts are loaded with their
 * add-ons, along with a plug-in that registers its own add-on through the API. A warp must be
 * refused when any enabled add-on refuses it, while a disabled add-on is left out of the check.
 */
package com.obsavex.playerwarps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ExpansionLoadingIT {

    @Test
    void checkAllLandAsksEveryEnabledAddonIncludingHandedOnes() throws Exception {
        StandInServer server = new StandInServer();
        for (String[] addon : new String[][]{{"askyblock", "004_askyblock/target/askyblock-addon.jar"},
                {"crashclaim", "011_crashclaims/target/crashclaims-addon.jar"}, {"bentobox", "006_bentobox/target/bentobox-addon.jar"}})
            server.add("stubs/" + addon[0] + "/target/" + addon[0] + ".jar", false).add(addon[1], true);
        // The $1 class is the anonymous add-on built in HandingPlugin.onEnable, so it is handed
        // over together with the plug-in class.
        server.plugin(HandingPlugin.class, Class.forName(HandingPlugin.class.getName() + "$1")).enable("askyblock");
        server.edit("expansions.yml", "check-all-land: false", "check-all-land: true");
        server.edit("expansions.yml", "crashclaims:\n    enabled: false", "crashclaims:\n    enabled: true");
        // BentoBox stays disabled but now requires land, so beta would be refused if a disabled
        // add-on were asked.
        server.edit("expansions.yml", "bentobox:\n    enabled: false\n    only-land: false", "bentobox:\n    enabled: false\n    only-land: true");
        String out = server.run("join Steve", "perm Steve pw.cooldown.set", "wait 20", "Steve: /pw set alpha", "Steve: /island create",
                "Steve: /pw set beta", "tp Steve world 1 80 1", "Steve: /pw set gamma");
        // alpha: CrashClaims allows, ASkyBlock refuses; beta: all allow, BentoBox (off) would refuse; gamma: only the handed add-on refuses.
        assertTrue(out.contains("[Steve] [PlayerWarps] Warps can only be set on an island."), out);
        assertTrue(out.contains("[Steve] [PlayerWarps] Warp beta has been set."), out);
        assertTrue(out.contains("[Steve] No warps above y 70."), out);
        assertFalse(out.contains("BentoBox Addon"), out);
    }
}
