/*
 * Moves plugin data between database layouts and backends over two JDBC connections: its own,
 * opened by connect on the backend opposite to the converter's, and the converter's connection.
 * convertDatabase reads warps, rates and players from its own connection and inserts them through
 * the converter's connection, then restarts the server. upgradeDatabase works only on the
 * converter's connection, renaming old tables, recreating them with numeric ids and re-keying
 * rates and player warp lists from names to ids. insertWarp, insertRate and getWarpIdByName are
 * the row helpers both paths share.
 */
package com.obsavex.playerwarps.database;

import com.obsavex.playerwarps.PlayerWarps;
import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;

public class DatabaseManager {

    private final PlayerWarpsPlugin plugin;
    private final PlayerWarpsImpl converter;
    /**
     * Opened lazily by getConnection and reopened there when it stops being valid; it is the
     * source side of a conversion.
     */
    private Connection connection;

    public DatabaseManager(PlayerWarpsPlugin plugin, PlayerWarpsImpl converter) {
        this.plugin = plugin;
        this.converter = converter;
    }

    /**
     * Returns false when the config flag is off; otherwise it returns true at once while the copy
     * runs on an async task that ends by sending a restart command from the main thread.
     */
    public boolean convertDatabase() {
        if (!ConfigUtils.getConfig().getBoolean("settings.database.convert")) return false;
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            PlayerWarps.converting = true;
            try {
                MessageSender.sendMessage("Converting data to a different database this might take a while...");
                // Source rows come from this manager's connection; insertWarp with old false keeps
                // warp_id and fills server from the current server name.
                ResultSet warpResult = this.getConnection().prepareStatement("SELECT * FROM playerwarps_warps").executeQuery();
                while (warpResult.next()) this.insertWarp(warpResult, false);
                warpResult.getStatement().close();

                ResultSet rateResult = this.getConnection().prepareStatement("SELECT * FROM playerwarps_rates").executeQuery();
                while (rateResult.next()) this.insertRate(rateResult, false);
                rateResult.getStatement().close();

                List<String> playerRows = new ArrayList<>();
                // Each entry of the column definition for the target type looks like "name TYPE";
                // only the first word is kept as a column name to copy.
                String[] rowArray = PlayerWarpsImpl.databaseColumns.get(this.converter.getDatabaseType()).split(", ");
                for (String row : rowArray) playerRows.add(row.split(" ")[0]);

                ResultSet playerResult = this.getConnection().prepareStatement("SELECT * FROM playerwarps_players").executeQuery();
                while (playerResult.next()) {
                    try {
                        // SQLite takes INSERT OR IGNORE and MySQL INSERT IGNORE, so a player
                        // already in the target keeps its row; the extra columns get one
                        // placeholder each after the nine fixed ones.
                        PreparedStatement playerStatement = this.converter.getConnection().prepareStatement("INSERT" + (!this.converter.mysqlEnabled.get() ? " OR" : "") +
                                " IGNORE INTO playerwarps_players(uuid, name, last_played, visited_warps, favourite_warps, messages, sponsor_cooldown, " +
                                "static_warps, earned_rate_rewards, " + String.join(", ", playerRows) + ") " +
                                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, " + playerRows.stream().map(i -> "?").collect(Collectors.joining(", ")) + ")");
                        playerStatement.setString(1, playerResult.getString("uuid"));
                        playerStatement.setString(2, playerResult.getString("name"));
                        playerStatement.setLong(3, playerResult.getLong("last_played"));
                        playerStatement.setString(4, playerResult.getString("visited_warps"));
                        playerStatement.setString(5, playerResult.getString("favourite_warps"));
                        playerStatement.setString(6, playerResult.getString("messages"));
                        playerStatement.setString(7, playerResult.getString("sponsor_cooldown"));
                        playerStatement.setLong(8, playerResult.getLong("static_warps"));
                        playerStatement.setString(9, playerResult.getString("earned_rate_rewards"));
                        // Extra columns start at parameter 10, after the nine fixed values, and
                        // are copied as strings.
                        for (int i = 0; i < playerRows.size(); i++) {
                            playerStatement.setString(i + 10, playerResult.getString(playerRows.get(i)));
                        }
                        playerStatement.executeUpdate();
                        playerStatement.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                playerResult.getStatement().close();
                MessageSender.sendMessage("Data has now been converted, restarting server...");
                // runTask hands the restart back to the main thread, since this code runs on an
                // async task.
                Bukkit.getScheduler().runTask(plugin, () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "restart"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return true;
    }

    public void upgradeDatabase() {
        try {
            long originalTime = System.currentTimeMillis();
            AtomicLong directTime = new AtomicLong();
            Connection connection = this.converter.getConnection();
            // An id column on the warps table means the new layout is already there, so the
            // upgrade stops; any error on the probe also counts as no column.
            if (tableHasColumn(connection, "playerwarps_warps", "id")) return;
            // On SQLite the whole upgrade is one transaction, so a failure leaves the old tables
            // and the next start runs it again. MySQL commits each table change at once.
            connection.setAutoCommit(this.converter.mysqlEnabled.get());

            if (converter.mysqlEnabled.get())
                connection.prepareStatement("DROP TABLE IF EXISTS playerwarps_bungee_updater").execute();

            MessageSender.sendMessage("Currently updating data to a new format, DO NOT STOP YOUR SERVER!");

            AtomicInteger fullAmount = new AtomicInteger();
            AtomicLong skipTime = new AtomicLong();
            // Progress reporter per phase: it takes millis since the phase began and prints when
            // the elapsed whole seconds are a multiple of ten and differ from the last call's. At
            // 10,000 ms with row 2,000 of 50,000, the average is 5 ms, time left is 250,000 -
            // 10,000 = 240,000 ms and 4% is complete.
            BiConsumer<Integer, String> function = (current, type) -> {
                long millis = System.currentTimeMillis() - directTime.get();
                if (millis / 1000L % 10 == 0L && skipTime.get() != millis / 1000L) {
                    long newTime = millis;
                    long avg = newTime / current;
                    long timeLeft = fullAmount.get() * avg - newTime;
                    double percentComplete = ((double) current / (double) fullAmount.get()) * 100D;
                    MessageSender.sendMessage(type + " " + (int) percentComplete + "% complete. " + MessageSender.formatDuration(timeLeft, true) + " left");
                }
                // Recorded on every call so only the first row in each such second prints.
                skipTime.set(millis / 1000L);
            };

            directTime.set(System.currentTimeMillis());
            ResultSet result = connection.prepareStatement("SELECT COUNT(*) FROM playerwarps_warps").executeQuery();
            result.next();
            fullAmount.set(result.getInt(1));
            result.close();
            // Suffix from 0 to 999 for the renamed tables; warps and rates share it, and the old
            // tables are kept.
            long time = System.currentTimeMillis() % 1000L;
            connection.prepareStatement("ALTER TABLE playerwarps_warps RENAME TO playerwarps_warps_old" + "_" + time).execute();
            // MySQL gets AUTO_INCREMENT and a server column; SQLite gets AUTOINCREMENT and no
            // server column.
            PreparedStatement tableStatement = connection.prepareStatement("CREATE TABLE IF NOT EXISTS playerwarps_warps(" +
                    "id INTEGER PRIMARY KEY AUTO" + (this.converter.mysqlEnabled.get() ? "_" : "") + "INCREMENT, " +
                    "name LONGTEXT, uuid LONGTEXT, world LONGTEXT, x DOUBLE, y DOUBLE, z DOUBLE, " +
                    "pitch FLOAT, yaw FLOAT, description LONGTEXT, visits LONGTEXT, visited LONGTEXT, " +
                    "date LONGTEXT, icon LONGTEXT, category LONGTEXT, locked LONGTEXT, cost INT, " +
                    "paid LONGTEXT, password LONGTEXT, last_rent LONGTEXT, banned LONGTEXT, whitelisted LONGTEXT, sponsor LONGTEXT, type LONGTEXT, " +
                    "random_sort LONGTEXT, earned_rate_rewards LONGTEXT" + (
                    this.converter.mysqlEnabled.get() ? ", server LONGTEXT" : "") + ")");
            tableStatement.execute();
            ResultSet warpResults = connection.prepareStatement("SELECT * FROM playerwarps_warps_old" + "_" + time, Statement.RETURN_GENERATED_KEYS).executeQuery();
            while (warpResults.next()) {
                // With old true, the server column is copied from the old row when MySQL is on and
                // a server name is configured.
                this.insertWarp(warpResults, true);
                function.accept(warpResults.getRow(), "Updating warps");
            }

            // Rates
            directTime.set(System.currentTimeMillis());
            ResultSet amountRates = connection.prepareStatement("SELECT COUNT(*) FROM playerwarps_rates").executeQuery();
            amountRates.next();
            fullAmount.set(amountRates.getInt(1));
            amountRates.close();
            // Rates must run after warps: insertRate with old true looks up each rate's warp name
            // in the new warps table to get its id.
            connection.prepareStatement("ALTER TABLE playerwarps_rates RENAME TO playerwarps_rates_old" + "_" + time).execute();
            connection.prepareStatement("CREATE TABLE IF NOT EXISTS playerwarps_rates(id INTEGER PRIMARY KEY AUTO" + (this.converter.mysqlEnabled.get() ? "_" : "") + "INCREMENT, " +
                    "warp_id LONG, uuid LONGTEXT, rate INT)").execute();
            ResultSet rateResults = connection.prepareStatement("SELECT * FROM playerwarps_rates_old" + "_" + time, Statement.RETURN_GENERATED_KEYS).executeQuery();
            while (rateResults.next()) {
                this.insertRate(rateResults, true);
                function.accept(rateResults.getRow(), "Updating rates");
            }

            // Players
            directTime.set(System.currentTimeMillis());
            // Only players with favourite or visited lists need rewriting, and the count uses the
            // same filter so the percentage matches.
            ResultSet amountUUIDs = connection.prepareStatement("SELECT COUNT(*) FROM playerwarps_players WHERE favourite_warps IS NOT NULL OR visited_warps IS NOT NULL").executeQuery();
            amountUUIDs.next();
            fullAmount.set(amountUUIDs.getInt(1));
            amountUUIDs.close();
            ResultSet playerResults = connection.prepareStatement("SELECT * FROM playerwarps_players WHERE favourite_warps IS NOT NULL OR visited_warps IS NOT NULL", Statement.RETURN_GENERATED_KEYS).executeQuery();
            while (playerResults.next()) {
                // Names map to new warp ids; names with no warp (-1) are dropped.
                List<Long> favouriteList = MessageSender.splitList(playerResults.getString("favourite_warps")).stream().map(this::getWarpIdByName).filter(it -> it != -1L).collect(Collectors.toList());
                List<Long> visitedList = MessageSender.splitList(playerResults.getString("visited_warps")).stream().map(this::getWarpIdByName).filter(it -> it != -1L).collect(Collectors.toList());
                PreparedStatement playerStatement = connection.prepareStatement("UPDATE playerwarps_players SET favourite_warps = ?, visited_warps = ? WHERE uuid = ?");
                // When no name resolves, the original text is written back unchanged rather than
                // an empty list; otherwise ids are joined by ", ", such as "4, 9".
                playerStatement.setString(1, favouriteList.isEmpty() ? playerResults.getString("favourite_warps") : favouriteList.stream().map(String::valueOf).collect(Collectors.joining(", ")));
                playerStatement.setString(2, visitedList.isEmpty() ? playerResults.getString("visited_warps") :  visitedList.stream().map(String::valueOf).collect(Collectors.joining(", ")));
                playerStatement.setString(3, playerResults.getString("uuid"));
                playerStatement.executeUpdate();
                function.accept(playerResults.getRow(), "Updating players");
            }
            // Turning auto-commit back on commits the SQLite transaction that held every change
            // above.
            connection.setAutoCommit(true);
            MessageSender.sendMessage("Conversion is now complete, took " + MessageSender.formatDuration(System.currentTimeMillis() - originalTime, true) + " to convert. You may restart your server now.");
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                // Undoes the uncommitted SQLite work; on MySQL, which runs in auto-commit, changes
                // already made stay and the rollback error is ignored.
                this.converter.getConnection().rollback();
                this.converter.getConnection().setAutoCommit(true);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns the id of the first warp with that exact name in the new table, or -1 when none
     * matches or the query fails; callers treat -1 as no warp.
     */
    private Long getWarpIdByName(String name) {
        try (PreparedStatement statement = this.converter.getConnection().prepareStatement("SELECT * FROM playerwarps_warps WHERE name = ?")) {
            statement.setString(1, name);
            ResultSet warp = statement.executeQuery();
            if (warp.next())
                return warp.getLong("id");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1L;
    }

    /**
     * Copies one row into the new warps table; a server column and its placeholder are added only
     * with MySQL and a non-empty server name, giving 26 parameters instead of 25.
     */
    private void insertWarp(ResultSet results, boolean old) {
        try {
            Connection newConnection = this.converter.getConnection();
            PreparedStatement newWarps = newConnection.prepareStatement("INSERT " + (!this.converter.mysqlEnabled.get() ? "OR " : "") + "IGNORE INTO playerwarps_warps(name, uuid, world, x, y, z, pitch, yaw, date, type, random_sort, earned_rate_rewards" + (this.converter.mysqlEnabled.get() && !converter.getDatabase().serverName.isEmpty() ? ", server" : "") +
                    ", visits, visited, locked, password, cost, last_rent, paid, banned, whitelisted, sponsor, description, category, icon) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?" + (this.converter.mysqlEnabled.get() && !converter.getDatabase().serverName.isEmpty() ? ", ?" : "") + ", ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            newWarps.setString(1, results.getString("name"));
            newWarps.setString(2, results.getString("uuid") == null ? null : results.getString("uuid"));
            newWarps.setString(3, results.getString("world"));
            newWarps.setDouble(4, results.getDouble("x"));
            newWarps.setDouble(5, results.getDouble("y"));
            newWarps.setDouble(6, results.getDouble("z"));
            newWarps.setFloat(7, results.getFloat("pitch"));
            newWarps.setFloat(8, results.getFloat("yaw"));
            newWarps.setString(9, results.getString("date"));
            newWarps.setString(10, results.getString("type"));
            newWarps.setString(11, results.getString("random_sort"));
            newWarps.setString(12, results.getString("earned_rate_rewards"));
            // Next parameter index: without a server column the remaining values fill 13 to 25;
            // with one, the server takes 13 and the rest shift to 14 to 26.
            int increase = 13;
            if (this.converter.mysqlEnabled.get() && !converter.getDatabase().serverName.isEmpty()) {
                // An upgraded row keeps its own server value; a converted row gets this server's
                // name.
                newWarps.setString(increase, old ? results.getString("server") : converter.getDatabase().serverName);
                increase++;
            }
            newWarps.setString(increase++, results.getString("visits"));
            newWarps.setString(increase++, results.getString("visited"));
            newWarps.setString(increase++, results.getString("locked"));
            newWarps.setString(increase++, results.getString("password"));
            newWarps.setString(increase++, results.getString("cost"));
            newWarps.setString(increase++, results.getString("last_rent"));
            newWarps.setString(increase++, results.getString("paid"));
            newWarps.setString(increase++, results.getString("banned"));
            newWarps.setString(increase++, results.getString("whitelisted"));
            newWarps.setString(increase++, results.getString("sponsor"));
            newWarps.setString(increase++, results.getString("description"));
            newWarps.setString(increase++, results.getString("category"));
            newWarps.setString(increase, results.getString("icon"));
            newWarps.executeUpdate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void insertRate(ResultSet results, boolean old) {
        try {
            Connection newConnection = this.converter.getConnection();
            PreparedStatement newRates = newConnection.prepareStatement("INSERT" + (!this.converter.mysqlEnabled.get() ? " OR" : "") + " IGNORE INTO playerwarps_rates(warp_id, uuid, rate) VALUES (?, ?, ?)");
            // Old rate rows name their warp, so the id is looked up and a name with no warp stores
            // -1; converted rows already carry warp_id.
            newRates.setLong(1, old ? getWarpIdByName(results.getString("name")) : results.getLong("warp_id"));
            newRates.setString(2, results.getString("uuid"));
            newRates.setInt(3, results.getInt("rate"));
            newRates.executeUpdate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Probes by running a SELECT of the column; any failure, including a missing table, counts as
     * no column.
     */
    private boolean tableHasColumn(Connection connection, String table, String column) {
        try {
            PreparedStatement statement = connection.prepareStatement("SELECT " + column + " FROM " + table);
            statement.execute();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public void connect() throws Exception {
        ConfigurationSection section = ConfigUtils.getConfig().getConfigurationSection("settings.database.mysql");
        // Opens the backend opposite to the converter's: SQLite when the converter uses MySQL or
        // no MySQL section exists, otherwise MySQL.
        if (converter.mysqlEnabled.get() || section == null) {
            Class.forName("org.sqlite.JDBC");
            // The SQLite file is data/database.db inside the plugin folder.
            File file = new File(plugin.getDataFolder() + File.separator + "data", "database.db");
            connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
            return;
        }
        // The arguments string is appended right after the database name, so any URL parameters in
        // it must bring their own leading "?".
        connection = DriverManager.getConnection("jdbc:mysql://" + section.getString("hostname") + ":" + section.getInt("port") + "/" + section.getString("database") + section.getString("arguments"), section.getString("username"), section.getString("password"));
    }

    /**
     * Connects on first use; later calls reuse the connection and reconnect only when isValid(0),
     * which waits with no timeout, reports it dead.
     */
    public Connection getConnection() throws Exception {
        if (connection == null) {
            this.connect();
            return connection;
        }
        boolean isClosed;
        try {
            isClosed = !connection.isValid(0);
        } catch (Throwable t) {
            // Drivers that throw from isValid fall back to isClosed.
            isClosed = connection.isClosed();
        }
        if (isClosed) {
            // Closes the dead connection before connect replaces it.
            connection.close();
            this.connect();
        }
        return connection;
    }
}
