// Stand-in for the Bukkit server (not served): starts the server in the current directory and reads console lines from standard input.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        File folder = new File(args.length > 0 ? args[0] : ".").getAbsoluteFile();
        CraftServer server = new CraftServer(folder, out::println);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!server.handleLine(line)) break;
        }
        server.stop();
        out.flush();
        System.exit(0);
    }
}
