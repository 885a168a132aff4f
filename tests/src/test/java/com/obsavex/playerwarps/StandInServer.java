package com.obsavex.playerwarps;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the stand-in server of stubs/server as a player would meet it: a folder with the plug-in jars
 * in plugins/, console lines on standard input, the printed lines back.
 */
final class StandInServer {

    final Path folder;
    private long tickMillis;

    StandInServer() throws IOException {
        this.folder = Files.createTempDirectory("pw-server");
        Path plugins = Files.createDirectories(this.folder.resolve("plugins"));
        Files.createDirectories(plugins.resolve("PlayerWarps/expansions"));
        copy(new File("../003_playerwarps/target/PlayerWarps.jar"), plugins);
        for (String stub : new String[]{"vault", "placeholderapi", "skinsrestorer"})
            copy(new File("../stubs/" + stub + "/target/" + stub + ".jar"), plugins);
    }

    /** Installs another plug-in jar (a host stand-in) or, into PlayerWarps/expansions, an expansion jar. */
    StandInServer add(String jar, boolean expansion) throws IOException {
        copy(new File("../" + jar), this.folder.resolve(expansion ? "plugins/PlayerWarps/expansions" : "plugins"));
        return this;
    }

    /** Makes each tick of `wait` last 50 ms, for work on threads the scheduler does not know. */
    StandInServer realTime() {
        this.tickMillis = 50;
        return this;
    }

    /** Replaces text in a file of the data folder, written by an earlier run. */
    void edit(String file, String text, String replacement) throws IOException {
        Path path = this.folder.resolve("plugins/PlayerWarps/" + file);
        Files.writeString(path, Files.readString(path).replace(text, replacement));
    }

    /** Asserts that the output holds each text, in this order, and no exception. */
    static void expect(String out, String... texts) {
        assertFalse(out.contains("Exception"), out);
        int at = 0;
        for (String text : texts) {
            int found = out.indexOf(text, at);
            assertTrue(found >= 0, "missing after " + at + ": " + text + "\n" + out);
            at = found + text.length();
        }
    }

    private static void copy(File jar, Path to) throws IOException {
        Files.copy(jar.toPath(), to.resolve(jar.getName()), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Starts the server, types the lines, then stop, and returns all it printed. */
    String run(String... lines) throws Exception {
        return finish(start(), lines);
    }

    /** Starts the server and leaves it waiting for lines on its input (for two servers at once). */
    Process start() throws IOException {
        return new ProcessBuilder("java", "-Dserver.tick-millis=" + this.tickMillis, "-jar", new File("../stubs/server/target/server.jar").getAbsolutePath())
                .directory(this.folder.toFile()).redirectErrorStream(true).start();
    }

    /** Types the lines, then stop, into a started server and returns what it printed that is not read yet. */
    static String finish(Process process, String... lines) throws Exception {
        process.getOutputStream().write((String.join("\n", List.of(lines)) + "\nstop\n").getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
        return output;
    }
}
