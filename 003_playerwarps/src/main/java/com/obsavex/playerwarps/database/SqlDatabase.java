/*
 * Moves stored warps, ratings and player rows between two SQL backends, and upgrades old
 * name-keyed tables to a layout keyed by auto-increment ids. A second connection, opened lazily by
 * getConnection and chosen by connect, is the source that convertDatabase copies from on an async
 * task into the manager's connection, after which the server is restarted. updateDatabaseFormat
 * works only on the manager's connection. It renames the old warps and rates tables, recreates
 * them with id columns and refills them row by row, then rewrites players' favourite and visited
 * warp names as ids. Warps must be refilled first, because rates and players find their new ids by
 * warp name.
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;

public class SqlDatabase {

    private final PlayerWarpsPlugin plugin;
    private final PlayerWarpsImpl manager;
    /**
     * A connection separate from the manager's; connect creates it on first use, and getConnection
     * replaces it once it stops being valid.
     */
    private Connection connection;

    public SqlDatabase(PlayerWarpsPlugin plugin, PlayerWarpsImpl manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    /**
     * Returns false at once when settings.database.convert is off; otherwise it schedules the copy
     * off the main thread and returns true before any row is copied. Rows are read from this
     * class's own connection and written to the manager's; warps and rates keep their ids, so rate
     * warp_id values still point at the same warps.
     */
    public boolean convertDatabase() {
        if (!ConfigUtils.getConfig().getBoolean("settings.database.convert")) return false;
        Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
            PlayerWarps.converting = true;
            try {
                MessageSender.sendMessage("Converting data to a different database this might take a while...");

                PreparedStatement statement = this.getConnection().prepareStatement("SELECT * FROM playerwarps_warps");
                ResultSet set = statement.executeQuery();
                while (set.next()) this.insertWarp(set, false);
                statement.close();

                statement = this.getConnection().prepareStatement("SELECT * FROM playerwarps_rates");
                set = statement.executeQuery();
                while (set.next()) this.insertRate(set, false);
                statement.close();

                List<String> columnNames = new ArrayList<>();
                // The cached value is one comma-separated string of column definitions, and only
                // the name before the first space is kept, so "col_a LONGTEXT, col_b INT" gives
                // [col_a, col_b].
                for (String column : PlayerWarpsImpl.cachedValues.get(this.manager.getDatabaseType()).split(", ")) columnNames.add(column.split(" ")[0]);

                statement = this.getConnection().prepareStatement("SELECT * FROM " + this.manager.getDatabaseType());
                set = statement.executeQuery();

                while (set.next()) {
                    try {
                        Connection connection = this.manager.getConnection();
                        // SQLite needs INSERT OR IGNORE and MySQL needs INSERT IGNORE, so a player
                        // already present is left as it is. There are nine fixed placeholders plus
                        // one per extra column; with two extras there are eleven, and the extras
                        // are bound as strings at 10 and 11.
                        statement = connection.prepareStatement("INSERT" + (!PlayerWarpsImpl.mysqlEnabled.get() ? " OR" : "") + " IGNORE INTO " + this.manager.getDatabaseType() + "(uuid, name, last_played, visited_warps, favourite_warps, messages, sponsor_cooldown, static_warps, earned_rate_rewards, " +
                                String.join(", ", columnNames) + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, " + columnNames.stream().map(st -> "?").collect(Collectors.joining(", ")) + ")");
                        statement.setString(1, set.getString("uuid"));
                        statement.setString(2, set.getString("name"));
                        statement.setLong(3, set.getLong("last_played"));
                        statement.setString(4, set.getString("visited_warps"));
                        statement.setString(5, set.getString("favourite_warps"));
                        statement.setString(6, set.getString("messages"));
                        statement.setString(7, set.getString("sponsor_cooldown"));
                        statement.setLong(8, set.getLong("static_warps"));
                        statement.setString(9, set.getString("earned_rate_rewards"));
                        for (int i = 0; i < columnNames.size(); i++) statement.setString(i + 10, set.getString(columnNames.get(i)));
                        statement.executeUpdate();
                        statement.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // By now statement refers to the last per-row INSERT, so the SELECT statement is
                // closed through its result set instead.
                set.getStatement().close();

                MessageSender.sendMessage("Data has now been converted, restarting server...");
                // The restart command goes back to the main thread through runTask, because this
                // task runs asynchronously.
                Bukkit.getScheduler().runTask(this.plugin, () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "restart"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return true;
    }

    /**
     * Runs synchronously on the manager's connection. A playerwarps_warps table that already has
     * an id column counts as upgraded, and the method returns before touching anything. Otherwise
     * warps, then rates, then player rows are rewritten, and each phase resets the progress clock
     * and the row total.
     */
    public void updateDatabaseFormat() {
        try {
            long startTime = System.currentTimeMillis();

            AtomicLong startBenchmark = new AtomicLong();
            Connection connection = this.manager.getConnection();

            if (this.columnExists(connection, "playerwarps_warps", "id")) return;
            // On SQLite the whole upgrade is one transaction, so a failure leaves the old tables
            // and the next start runs it again. MySQL commits each table change at once.
            connection.setAutoCommit(PlayerWarpsImpl.mysqlEnabled.get());
            if (PlayerWarpsImpl.mysqlEnabled.get()) connection.prepareStatement("DROP TABLE IF EXISTS playerwarps_bungee_updater").execute();

            MessageSender.sendMessage("Currently updating data to a new format, DO NOT STOP YOUR SERVER!");

            AtomicInteger maxItems = new AtomicInteger();
            AtomicLong lastPercent = new AtomicLong();
            // Progress reporter, called after each row with its 1-based row number. It prints only
            // in a second whose count is a multiple of ten, and only for the first row seen in
            // that second, because lastPercent holds the last elapsed second, not a percentage;
            // second 0 never prints. Example: at 10,000 ms and row 500 of 2,000, 10000/500 = 20 ms
            // per row, 20×2000−10000 = 30,000 ms left, and 25%.
            BiConsumer<Integer, String> bm = (rows, type) -> {
                long diff = (System.currentTimeMillis() - startBenchmark.get());
                if ((diff / 1000L) % 10L == 0 && lastPercent.get() != diff / 1000L) {
                    long time = 0 + diff;
                    long left = (time / rows * maxItems.get()) - time;
                    double percent = ((double) rows / maxItems.get()) * 100.0;
                    MessageSender.sendMessage(type + " " + (int) percent + "% complete. " + MessageSender.formatTime(left, true) + " left");
                }
                lastPercent.set(diff / 1000L);
            };

            startBenchmark.set(System.currentTimeMillis());
            PreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM playerwarps_warps");
            ResultSet set = statement.executeQuery();
            set.next();
            maxItems.set(set.getInt(1));

            set.close();
            // A suffix from 0 to 999, shared by both renamed tables; the old tables are kept, not
            // dropped.
            long random = System.currentTimeMillis() % 1000;
            connection.prepareStatement("ALTER TABLE playerwarps_warps RENAME TO playerwarps_warps_old_" + random).execute();
            // The pieces join to AUTO_INCREMENT on MySQL and AUTOINCREMENT on SQLite; the server
            // column exists only on MySQL.
            connection.prepareStatement("CREATE TABLE IF NOT EXISTS playerwarps_warps(id INTEGER PRIMARY KEY AUTO" + (PlayerWarpsImpl.mysqlEnabled.get() ? "_" : "") +
                    "INCREMENT, name LONGTEXT, uuid LONGTEXT, world LONGTEXT, x DOUBLE, y DOUBLE, z DOUBLE, pitch FLOAT, yaw FLOAT, description LONGTEXT, visits LONGTEXT, visited_boosted LONGTEXT" +
                    ", visited LONGTEXT, date LONGTEXT, icon LONGTEXT, category LONGTEXT, locked LONGTEXT, cost INT, paid LONGTEXT, password LONGTEXT, last_rent LONGTEXT" +
                    ", banned LONGTEXT, whitelisted LONGTEXT, sponsor LONGTEXT, type LONGTEXT, random_sort LONG, earned_rate_rewards LONGTEXT" +
                    (PlayerWarpsImpl.mysqlEnabled.get() ? ", server LONGTEXT" : "") + ")").execute();

            statement = connection.prepareStatement("SELECT * FROM playerwarps_warps_old_" + random, 1);
            set = statement.executeQuery();
            while (set.next()) {
                // Because old is true, the insert leaves id out, so each warp gets a fresh
                // auto-increment id.
                this.insertWarp(set, true);
                bm.accept(set.getRow(), "Updating warps");
            }

            startBenchmark.set(System.currentTimeMillis());
            statement = connection.prepareStatement("SELECT COUNT(*) FROM playerwarps_rates");
            set = statement.executeQuery();
            set.next();
            maxItems.set(set.getInt(1));

            set.close();
            // Rates move only after every warp is in the new table, since insertRate looks up each
            // rate's new warp_id by warp name.
            connection.prepareStatement("ALTER TABLE playerwarps_rates RENAME TO playerwarps_rates_old_" + random).execute();
            connection.prepareStatement("CREATE TABLE IF NOT EXISTS playerwarps_rates(id INTEGER PRIMARY KEY AUTO" + (PlayerWarpsImpl.mysqlEnabled.get() ? "_" : "") +
                    "INCREMENT, warp_id LONG, uuid LONGTEXT, rate INT)").execute();

            statement = connection.prepareStatement("SELECT * FROM playerwarps_rates_old_" + random, 1);
            set = statement.executeQuery();
            while (set.next()) {
                this.insertRate(set, true);
                bm.accept(set.getRow(), "Updating rates");
            }


            startBenchmark.set(System.currentTimeMillis());
            statement = connection.prepareStatement("SELECT COUNT(*) FROM " + this.manager.getDatabaseType() + " WHERE favourite_warps IS NOT NULL OR visited_warps IS NOT NULL");
            set = statement.executeQuery();
            set.next();
            maxItems.set(set.getInt(1));

            set.close();

            // Only players holding a favourite or visited list are rewritten; their lists name
            // warps in the old layout and are replaced by lists of ids.
            statement = connection.prepareStatement("SELECT * FROM " + this.manager.getDatabaseType() + " WHERE favourite_warps IS NOT NULL OR visited_warps IS NOT NULL", 1);
            set = statement.executeQuery();
            while (set.next()) {
                // Each entry is mapped through getWarpId, and entries with no matching warp (-1)
                // are dropped; a list naming two warps of which only one exists becomes a
                // one-element id list.
                List<Long> favouriteWarps = MessageSender.splitList(set.getString("favourite_warps")).stream().map(this::getWarpId).filter(item -> item != -1L).collect(Collectors.toList());
                List<Long> visitedWarps = MessageSender.splitList(set.getString("visited_warps")).stream().map(this::getWarpId).filter(item -> item != -1L).collect(Collectors.toList());

                PreparedStatement newStatement = connection.prepareStatement("UPDATE " + this.manager.getDatabaseType() +  " SET favourite_warps = ?, visited_warps = ? WHERE uuid = ?");
                // When no entry resolved, the stored value is written back unchanged rather than
                // as an empty list.
                newStatement.setString(1, favouriteWarps.isEmpty() ? set.getString("favourite_warps") : favouriteWarps.stream().map(String::valueOf).collect(Collectors.joining(", ")));
                newStatement.setString(2, visitedWarps.isEmpty() ? set.getString("visited_warps") : visitedWarps.stream().map(String::valueOf).collect(Collectors.joining(", ")));
                newStatement.setString(3, set.getString("uuid"));
                newStatement.executeUpdate();
                bm.accept(set.getRow(), "Updating players");
            }
            // Under JDBC, switching auto-commit back on commits the open SQLite transaction, so
            // the upgrade becomes permanent only at this point.
            connection.setAutoCommit(true);
            MessageSender.sendMessage("Conversion is now complete, took " + MessageSender.formatTime(System.currentTimeMillis() - startTime, true) + " to convert. You may restart your server now.");
        } catch (Exception e) {
            e.printStackTrace();
            // After the rollback, auto-commit is switched back on so the manager's connection is
            // not left inside a transaction; errors during this cleanup are ignored.
            try {
                this.manager.getConnection().rollback();
                this.manager.getConnection().setAutoCommit(true);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns the id of the first warp with exactly this name in the new warps table, or -1 when
     * there is none or the query fails; callers either filter out that -1 or store it.
     */
    private Long getWarpId(String warp) {
        try (PreparedStatement statement = this.manager.getConnection().prepareStatement("SELECT * FROM playerwarps_warps WHERE name = ?")) {
            statement.setString(1, warp);
            ResultSet set = statement.executeQuery();
            if (set.next()) return set.getLong("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1L;
    }

    /**
     * With old true, the row comes from a pre-upgrade table: no id is copied, so one is
     * auto-assigned, and the server value is taken from the row. With old false, a row is copied
     * between backends, keeps its id and is given this server's name.
     */
    private void insertWarp(ResultSet set, boolean old) {
        try {
            Connection connection = this.manager.getConnection();
            // The server column and its placeholder are added together, only on MySQL with a
            // non-empty server name. Without it there are 26 parameters; with it there are 27,
            // plus one for the copied id when the row is not old.
            PreparedStatement statement = connection.prepareStatement("INSERT " + (!PlayerWarpsImpl.mysqlEnabled.get() ? "OR " : "") +
                    "IGNORE INTO playerwarps_warps(name, uuid, world, x, y, z, pitch, yaw, date, type, random_sort, earned_rate_rewards" + ((
                    PlayerWarpsImpl.mysqlEnabled.get() && !this.manager.getDatabase().serverName.isEmpty()) ? ", server" : "") +
                    ", visits, visited_boosted, visited, locked, password, cost, last_rent, paid, banned, whitelisted, sponsor, description, category, icon" + (old ? "" : ", id") + ") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" +
                    ((PlayerWarpsImpl.mysqlEnabled.get() && !this.manager.getDatabase().serverName.isEmpty()) ? ", ?" : "") + ", ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" + (old ? "" : ", ?") + ")");
            statement.setString(1, set.getString("name"));
            statement.setString(2, set.getString("uuid") != null ? set.getString("uuid") : null);
            statement.setString(3, set.getString("world"));
            statement.setDouble(4, set.getDouble("x"));
            statement.setDouble(5, set.getDouble("y"));
            statement.setDouble(6, set.getDouble("z"));
            statement.setFloat(7, set.getFloat("pitch"));
            statement.setFloat(8, set.getFloat("yaw"));
            statement.setString(9, set.getString("date"));
            statement.setString(10, set.getString("type"));
            statement.setString(11, set.getString("random_sort"));
            statement.setString(12, set.getString("earned_rate_rewards"));
            // When the server value takes slot 13, every later value shifts by one: icon lands at
            // 27 and the copied id at 28, against 26 and 27 without it.
            int index = 13;
            if (PlayerWarpsImpl.mysqlEnabled.get() && !this.manager.getDatabase().serverName.isEmpty()) {
                statement.setString(index, (old ? set.getString("server") : this.manager.getDatabase().serverName));
                index++;
            }
            statement.setString(index, set.getString("visits"));
            statement.setString(index + 1, set.getString("visited_boosted"));
            statement.setString(index + 2, set.getString("visited"));
            statement.setString(index + 3, set.getString("locked"));
            statement.setString(index + 4, set.getString("password"));
            statement.setString(index + 5, set.getString("cost"));
            statement.setString(index + 6, set.getString("last_rent"));
            statement.setString(index + 7, set.getString("paid"));
            statement.setString(index + 8, set.getString("banned"));
            statement.setString(index + 9, set.getString("whitelisted"));
            statement.setString(index + 10, set.getString("sponsor"));
            statement.setString(index + 11, set.getString("description"));
            statement.setString(index + 12, set.getString("category"));
            statement.setString(index + 13, set.getString("icon"));
            if (!old) statement.setLong(index + 14, set.getLong("id"));
            statement.executeUpdate();
            statement.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For old rows the warp is found through the old row's name column, so a name with no matching
     * warp stores warp_id -1; rows copied between backends keep their warp_id.
     */
    private void insertRate(ResultSet set, boolean old) {
        try {
            Connection connection = this.manager.getConnection();
            PreparedStatement statement = connection.prepareStatement("INSERT" + (!PlayerWarpsImpl.mysqlEnabled.get() ? " OR" : "") + " IGNORE INTO playerwarps_rates(warp_id, uuid, rate) VALUES (?, ?, ?)");
            statement.setLong(1, old ? this.getWarpId(set.getString("name")) : set.getLong("warp_id"));
            statement.setString(2, set.getString("uuid"));
            statement.setInt(3, set.getInt("rate"));
            statement.executeUpdate();
            statement.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Probes by running a SELECT of the column; any failure, including a missing table, counts as
     * the column being absent.
     */
    private boolean columnExists(Connection connection, String table, String column) {
        try {
            connection.prepareStatement("SELECT " + column + " FROM " + table).execute();
            return true;
        } catch (Throwable throwable) {
            return false;
        }
    }

    // connects to the backend that is not the one currently in use
    public void connect() throws Exception {
        // MySQL is used when the manager is not on MySQL and a mysql section exists; every other
        // case opens the SQLite file data/database.db in the plugin folder. The arguments string
        // is appended directly after the database name in the URL.
        ConfigurationSection mysql = ConfigUtils.getConfig().getConfigurationSection("settings.database.mysql");
        if (!PlayerWarpsImpl.mysqlEnabled.get() && mysql != null) {
            this.connection = DriverManager.getConnection(
                    "jdbc:mysql://" + mysql.getString("hostname") + ":" + mysql.getInt("port") + "/" + mysql.getString("database") + mysql.getString("arguments"),
                    mysql.getString("username"),
                    mysql.getString("password")
            );
        } else {
            // Loads the SQLite JDBC driver class before DriverManager is asked for a jdbc:sqlite
            // URL.
            Class.forName("org.sqlite.JDBC");
            File file = new File(this.plugin.getDataFolder() + File.separator + "data", "database.db");
            this.connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
        }
    }

    /**
     * Opens the connection on the first call. Later calls set the flag when isValid(0), which
     * waits with no timeout, reports the connection unusable, or, if isValid throws, when the
     * connection is closed; in that case the old connection is closed and connect replaces it.
     */
    public Connection getConnection() throws Exception {
        if (this.connection == null) {
            this.connect();
            return this.connection;
        }
        boolean connectionValid;
        try {
            connectionValid = !this.connection.isValid(0);
        } catch (Throwable err) {
            connectionValid = this.connection.isClosed();
        }
        if (connectionValid) {
            this.connection.close();
            this.connect();
        }
        return this.connection;
    }
}
