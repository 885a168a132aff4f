/*
 * Manages the plugin's single shared JDBC connection and SQLite backups. The interface's fields
 * are implicitly public static final, so every implementer shares the same name map, MySQL flag,
 * current connection and reconnect flag. openConnection picks MySQL when the flag is set and a
 * mysql config section exists, and otherwise opens the SQLite file data/database.db. getConnection
 * reuses the stored connection, or closes it and opens a new one when a reconnect is pending or
 * the connection no longer works. closeConnection closes the connection, clears it and then runs a
 * callback.
 */
package com.obsavex.playerwarps.database;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.utils.ConfigAccess;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.bukkit.configuration.ConfigurationSection;

public interface Database {

    /**
     * Static and shared by every implementer; the HashMap itself is not synchronized.
     */
    HashMap<UUID, String> playerNames = new HashMap<>();
    /**
     * Set to true by the MySQL setup before it opens a connection; it chooses the branch in
     * openConnection and turns off SQLite backups.
     */
    AtomicBoolean mysqlEnabled = new AtomicBoolean(false);
    /**
     * Holds the connection opened last; it is null before the first open and after
     * closeConnection.
     */
    AtomicReference<Connection> activeConnection = new AtomicReference<>();
    /**
     * When true, the next getConnection call closes the current connection, clears the flag and
     * opens a fresh one.
     */
    AtomicBoolean reconnectPending = new AtomicBoolean(false);

    void initialize();

    void shutdown();

    default void backupDatabase() {
        // Backups run only for SQLite and only when they are enabled in the config.
        if (!ConfigAccess.getConfig().getBoolean("settings.database.sqlite.backups.enabled")
                || mysqlEnabled.get()) return;

        int maximumBackups = ConfigAccess.getConfig().getInt("settings.database.sqlite.backups.maximum");

        try {
            File file = new File(PlayerWarpsPlugin.getInstance().getDataFolder() + File.separator + "data");
            File backups = new File(file + File.separator + "backups");

            if (!backups.exists()) backups.mkdir();

            List<File> files = new ArrayList<>(Arrays.asList(backups.listFiles()));

            // A maximum of -1 means no limit. With a maximum of 5 and 5 files present, the file
            // with the oldest lastModified is deleted before the copy, so the count stays at 5.
            // Each call deletes at most one file.
            if (maximumBackups != -1 && backups.listFiles().length >= maximumBackups) {
                files.stream().min(Comparator.comparingLong(File::lastModified))
                        .ifPresent(File::delete);
            }

            // Files.copy throws if the target name already exists, for example when two backups
            // run within the same second; the catch below then prints the error.
            Files.copy(new File(file, "database.db").toPath(), new File(backups, new SimpleDateFormat("dd-MM-yyyy HH;mm;ss").format(new Date()) + ".db").toPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces activeConnection with a new connection and returns it; closing the previous one is
     * left to the caller, as getConnection does.
     */
    default Connection openConnection() throws Exception {
        ConfigurationSection section = ConfigAccess.getConfig().getConfigurationSection("settings.database.mysql");

        if (mysqlEnabled.get() && section != null) {
            activeConnection.set(DriverManager.getConnection("jdbc:mysql://" +
                    section.getString("hostname") + ":" +
                    section.getInt("port") + "/" +
                    section.getString("database") +
                    section.getString("arguments"), section.getString("username"), section.getString("password")));

            return activeConnection.get();
        }

        // Loads the SQLite driver class so that DriverManager can resolve the jdbc:sqlite URL.
        Class.forName("org.sqlite.JDBC");
        File sqliteFile = new File(PlayerWarpsPlugin.getInstance().getDataFolder() + File.separator + "data", "database.db");

        activeConnection.set(DriverManager.getConnection("jdbc:sqlite:" + sqliteFile.getAbsolutePath()));
        return activeConnection.get();
    }

    default Connection getConnection() throws Exception {
        if (reconnectPending.get()) {
            activeConnection.get().close();
            reconnectPending.set(false);
            return this.openConnection();
        }

        boolean r;
        try {
            // isValid waits up to 5 seconds. If the driver throws here, isClosed decides instead.
            r = !activeConnection.get().isValid(5);
        } catch (Throwable ex) {
            r = activeConnection.get().isClosed();
        }

        if (r) {
            try {
                activeConnection.get().close();
            } catch (Exception ignored) {
            }
            return this.openConnection();
        }

        return activeConnection.get();
    }

    /**
     * The callback runs on every path, including the no-connection path and the error path,
     * whenever it is not null.
     */
    default void closeConnection(Runnable function) {
        try {
            if (activeConnection.get() == null) {
                if (function != null) function.run();

                return;
            }

            // Goes through getConnection, so a connection found invalid is first reopened and then
            // closed.
            this.getConnection().close();
            activeConnection.set(null);

            if (function != null) function.run();
        } catch (Exception exception) {
            exception.printStackTrace();
            activeConnection.set(null);

            if (function != null) function.run();
        }
    }
}
