package com.obsavex.playerwarps;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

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

    /** Runs the lines, then switches the expansion `key` on in expansions.yml, with its only-land where it has one. */
    StandInServer enable(String key, String... lines) throws Exception {
        run(lines);
        edit("expansions.yml", key + ":\n    enabled: false", key + ":\n    enabled: true");
        edit("expansions.yml", key + ":\n    enabled: true\n    only-land: false", key + ":\n    enabled: true\n    only-land: true");
        return this;
    }

    /** Packs the classes into a plug-in jar in plugins/ that depends on PlayerWarps, the first class its main one. */
    StandInServer plugin(Class<?>... classes) throws IOException {
        String main = classes[0].getSimpleName();
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(this.folder.resolve("plugins/" + main + ".jar")))) {
            jar.putNextEntry(new JarEntry("plugin.yml"));
            jar.write(("name: " + main + "\nmain: " + classes[0].getName() + "\nversion: 1.0\ndepend: [PlayerWarps]\n").getBytes());
            for (Class<?> type : classes) {
                String file = type.getName().replace('.', '/') + ".class";
                jar.putNextEntry(new JarEntry(file));
                type.getResourceAsStream("/" + file).transferTo(jar);
            }
        }
        return this;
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

    /** Starts the server and leaves it waiting for lines on its input (for two servers at once). SQLite unpacks its
     *  native library into the server's own folder, as another server's cleanup in /tmp may delete it mid-load. */
    Process start() throws IOException {
        return new ProcessBuilder("java", "-Dserver.tick-millis=" + this.tickMillis, "-Dorg.sqlite.tmpdir=" + this.folder, "-jar", new File("../stubs/server/target/server.jar").getAbsolutePath())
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
