// Stand-in for the Bukkit server (not served): a server that tests start in a folder and feed console lines one at a time.
package org.bukkit.craftbukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Start with {@link #start(File)} on the test thread (it becomes the server's main thread),
 * feed console lines with {@link #run(String)}, which returns the lines printed while the line
 * was handled, and end with {@link #stop()} (or try-with-resources).
 */
public final class TestServer implements AutoCloseable {

    private final CraftServer server;

    private TestServer(CraftServer server) {
        this.server = server;
    }

    /** Starts a server whose plugins/ folder is inside the given folder. */
    public static TestServer start(File folder) {
        return start(folder, false);
    }

    /** As {@link #start(File)}; with echo the printed lines also go to standard output. */
    public static TestServer start(File folder, boolean echo) {
        folder.mkdirs();
        CraftServer server = new CraftServer(folder.getAbsoluteFile(), echo ? System.out::println : line -> { });
        server.start();
        return new TestServer(server);
    }

    /** Handles one console line and returns what was printed meanwhile. */
    public List<String> run(String line) {
        int from = server.getOutputSize();
        server.handleLine(line);
        List<String> all = server.getOutput();
        return new ArrayList<>(all.subList(Math.min(from, all.size()), all.size()));
    }

    /** Handles several console lines and returns what was printed meanwhile. */
    public List<String> run(String... lines) {
        List<String> printed = new ArrayList<>();
        for (String line : lines) printed.addAll(run(line));
        return printed;
    }

    /** Every line printed since the start (plug-in start-up logs included). */
    public List<String> output() {
        return server.getOutput();
    }

    public CraftServer server() {
        return server;
    }

    /** Disables the plug-ins and releases the server; another may be started afterwards. */
    public void stop() {
        server.stop();
    }

    @Override
    public void close() {
        stop();
    }
}
