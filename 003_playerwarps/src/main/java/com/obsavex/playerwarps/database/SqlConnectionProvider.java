/*
 * Holds the database state and connection handling shared by the SQLite and MySQL setups.
 * openConnection uses MySQL when mysqlEnabled is set and a mysql section exists, and otherwise
 * opens the data/database.db SQLite file. getConnection returns the held connection, reopening it
 * when reconnectFlag is set or validation fails, and closeConnection closes and clears it.
 * backupDatabase copies the SQLite file into a backups folder with a size cap.
 */
package com.obsavex.playerwarps.database;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.utils.ConfigUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.bukkit.configuration.ConfigurationSection;

public interface SqlConnectionProvider {

    /**
     * Interface fields are implicitly static and final, so each of these is a single instance
     * shared by every implementation; final fixes only the reference, not the contents.
     */
    public HashMap<UUID, String> playerNames = new HashMap<>();
    public AtomicBoolean mysqlEnabled = new AtomicBoolean(false);
    public AtomicReference<Connection> connectionRef = new AtomicReference<>();
    /**
     * When set, the next getConnection closes and reopens the connection, then clears the flag.
     */
    public AtomicBoolean reconnectFlag = new AtomicBoolean(false);
    public Map<String, String> cachedValues = new HashMap<>();

    public void initTables();

    public void shutdown();

    public String getDatabaseType();

    public default void backupDatabase() {
        // Skipped while MySQL is active, because only the local file is copied.
        if (!ConfigUtils.getSettings().getBoolean("settings.database.sqlite.backups.enabled") || this.mysqlEnabled.get()) {
            return;
        }
        // A maximum of -1 means no limit.
        int maxSize = ConfigUtils.getSettings().getInt("settings.database.sqlite.backups.maximum");
        try {
            File dataFile = new File(PlayerWarpsPlugin.getInstance().getDataFolder() + File.separator + "data");
            File backupsFolder = new File(dataFile + File.separator + "backups");
            if (!backupsFolder.exists()) {
                backupsFolder.mkdir();
            }
            // At the limit, the single oldest file by lastModified is deleted before copying. For
            // example, a maximum of 5 with 5 files present deletes one and leaves 5 after the
            // copy.
            List<File> listFiles = new ArrayList<>(Arrays.asList(backupsFolder.listFiles()));
            // drop the oldest backup once the limit is reached
            if (maxSize != -1 && backupsFolder.listFiles().length >= maxSize)
                listFiles.stream().min(Comparator.comparingLong(File::lastModified)).ifPresent(File::delete);

            File databaseFile = new File(dataFile, "database.db");
            // Semicolons stand in for colons in the time, because colons are not allowed in
            // Windows file names. Two starts within one second share a name; the later replaces it.
            Files.copy(databaseFile.toPath(), new File(backupsFolder, new SimpleDateFormat("dd-MM-yyyy HH;mm;ss").format(new Date()) + ".db").toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public default Connection openConnection() throws Exception {
        ConfigurationSection mysql = ConfigUtils.getSettings().getConfigurationSection("settings.database.mysql");
        if (this.mysqlEnabled.get() && mysql != null) {
            // arguments is appended right after the database name with no separator, so it has to
            // supply its own leading "?".
            this.connectionRef.set(DriverManager.getConnection("jdbc:mysql://"
                    + mysql.getString("hostname") + ":"
                    + mysql.getString("port") + "/"
                    + mysql.getString("database") + mysql.getString("arguments"),
                    mysql.getString("username"),
                    mysql.getString("password")));
            return this.connectionRef.get();
        }

        // Loads the SQLite JDBC driver class before the URL is used.
        Class.forName("org.sqlite.JDBC");
        File dataFile = new File(PlayerWarpsPlugin.getInstance().getDataFolder() + File.separator + "data", "database.db");
        this.connectionRef.set(DriverManager.getConnection("jdbc:sqlite:" + dataFile.getAbsolutePath()));
        return this.connectionRef.get();
    }

    public default Connection getConnection() throws Exception {
        if (this.reconnectFlag.get()) {
            this.connectionRef.get().close();
            this.reconnectFlag.set(false);
            return this.openConnection();
        }
        boolean isClosed;
        try {
            // isValid waits up to 5 seconds. If it throws, for example on a null reference, the
            // fallback treats null or isClosed as closed.
            isClosed = !this.connectionRef.get().isValid(5);
        } catch (Throwable t) {
            isClosed = this.connectionRef.get() == null || this.connectionRef.get().isClosed();
        }

        if (isClosed) {
            try {
                // Close errors are ignored because the connection is being replaced anyway.
                this.connectionRef.get().close();
            } catch (Exception ignored) {
            }
            return this.openConnection();
        }
        return this.connectionRef.get();
    }

    /**
     * The runnable also runs when no connection is open or when closing throws.
     */
    public default void closeConnection(Runnable runnable) {
        try {
            if (this.connectionRef.get() == null) {
                if (runnable != null) runnable.run();
                return;
            }
            // This goes through getConnection, so an invalid connection is reopened before it is
            // closed.
            Connection connection = getConnection();

            connection.close();
            this.connectionRef.set(null);
            if (runnable != null) runnable.run();
        } catch (Exception e) {
            e.printStackTrace();
            // The reference is cleared even when closing fails, so the next getConnection opens a
            // fresh one.
            this.connectionRef.set(null);
            if (runnable != null) runnable.run();
        }
    }

}
