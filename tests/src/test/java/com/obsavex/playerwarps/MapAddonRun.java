package com.obsavex.playerwarps;

/**
 * The map add-ons' run: Steve's warp home and Alex's spot are set with the add-on off; then, with it on, the host's
 * markers are printed after loading, after alpha is set, renamed to beta and moved, and after beta is
 * locked, home whitelisted and spot removed.
 */
final class MapAddonRun {

    static StandInServer withTwoWarps(String host, String addon) throws Exception {
        return new StandInServer().add("stubs/" + host + "/target/" + host + ".jar", false)
                .add(addon + "/target/" + addon.substring(4) + "-addon.jar", true)
                .enable(addon.substring(4), "join Steve", "Steve: /pw set home", "join Alex", "tp Alex world 40 64 40", "Alex: /pw set spot");
    }

    /** The three printouts of the host's markers. */
    static String[] markers(StandInServer server, String host) throws Exception {
        String[] parts = server.run("join Steve", "join Alex", "wait 20", "console " + host + " markers",
                "Steve: /pw set alpha", "Steve: /pw rename alpha beta", "tp Steve world 80 64 80", "Steve: /pw reset beta",
                "console " + host + " markers", "Steve: /pw lock beta", "Steve: /pw whitelist set home Alex",
                "Alex: /pw remove spot", "Alex: /pw remove spot", "console " + host + " markers").split(" markers:");
        return new String[]{parts[1], parts[2], parts[3]};
    }
}
