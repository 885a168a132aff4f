/*
 * Keeps several servers that share one MySQL database in step over warp changes, and moves players
 * to a warp on another server through the BungeeCord plugin channel. Construction switches the
 * shared database object into MySQL mode, opens the connection and re-registers this server's name
 * in playerwarps_servers. saveWarp writes one playerwarps_updater row per warp that lists every
 * other registered server. The repeating task from startUpdateTimer reads those rows, applies each
 * change locally and strikes this server off the row, deleting the row once no server is left. The
 * updater table is created only in startUpdateTimer, and removeServer takes this server's name
 * back out of the server list.
 */
package com.obsavex.playerwarps.database;

import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.warp.PlayerWarp;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.utils.SchedulerUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.bukkit.Bukkit;

public class MySqlServerSync {
    private final PlayerWarpsPlugin plugin;
    private final PlayerWarpsImpl database;
    public final String serverName;
    public MySqlServerSync(PlayerWarpsPlugin plugin, PlayerWarpsImpl database) throws Exception {
        MessageSender.log("MySQL database is enabling...");
        this.database = database;
        this.plugin = plugin;
        // The flag has to be set before openConnection, which checks it to choose MySQL over
        // SQLite.
        database.mysqlEnabled.set(true);
        database.openConnection();
        // An empty name turns saveWarp and startUpdateTimer into no-ops.
        this.serverName = ConfigUtils.getString(ConfigUtils.getConfig(), "settings.database.mysql.server-name");
        Bukkit.getServer().getMessenger().registerOutgoingPluginChannel(plugin, "BungeeCord");
        Connection connection = database.getConnection();
        connection.prepareStatement("CREATE TABLE IF NOT EXISTS playerwarps_servers(id INTEGER PRIMARY KEY AUTO_INCREMENT, server LONGTEXT)").execute();
        // The id column auto-increments and server has no unique key, so INSERT IGNORE would never
        // skip a duplicate; deleting first is what keeps a single row per name across restarts.
        try (PreparedStatement deleteStatement = connection.prepareStatement("DELETE FROM playerwarps_servers WHERE server = ?")) {
            deleteStatement.setString(1, this.serverName);
            deleteStatement.executeUpdate();
        }
        PreparedStatement preparedStatement = connection.prepareStatement("INSERT IGNORE INTO playerwarps_servers(server) VALUES(?)");
        preparedStatement.setString(1, this.serverName);
        preparedStatement.executeUpdate();
    }

    /**
     * Stores the warp as pending on the player, then sends the proxy a "Connect" request naming
     * the warp's server; writeUTF writes each string with a length prefix, which is the layout
     * this channel reads. The teleport itself does not happen here.
     */
    public void sendToWarp(Warp warp, WPlayer player) {
        try {
            final String warpServer = warp.getWarpLocation().getWarpServer();
            player.setPendingWarp(warp);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            out.writeUTF("Connect");
            out.writeUTF(warpServer);
            player.getPlayer().sendPluginMessage(this.plugin, "BungeeCord", b.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins every registered server name except this one with ", ", and cuts the trailing
     * separator. For example, rows lobby, survival and creative read on survival give "lobby,
     * creative". Returns null when there is no other server or the query fails.
     */
    private String getOtherServerNames() {
        try (PreparedStatement preparedStatement = this.database.getConnection().prepareStatement("SELECT * FROM playerwarps_servers");
             ResultSet resultSet = preparedStatement.executeQuery()) {
            StringBuilder b = new StringBuilder();
            while (resultSet.next()) {
                String server = resultSet.getString("server");
                if (server.equals(this.serverName)) continue;
                b.append(server).append(", ");
            }
            return b.length() == 0 ? null : b.substring(0, b.length() - 2);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void saveWarp(PlayerWarp warp, boolean removed) {
        // Nothing is queued without a name of our own or when no other server is registered.
        if (this.serverName.isEmpty()) return;
        String otherServerNames = this.getOtherServerNames();
        if (otherServerNames == null) return;
        try {
            Connection connection = this.database.getConnection();
            // id is the primary key, so a second insert for the same warp throws. The update below
            // then overwrites the server list and the removed flag, which restarts that warp's
            // pending work with the full list. Any other insert failure also falls through to that
            // update.
            try (PreparedStatement preparedStatement = connection.prepareStatement("INSERT INTO playerwarps_updater (id, needed_servers, removed) VALUES(?, ?, ?)")) {
                preparedStatement.setLong(1, warp.getID());
                preparedStatement.setString(2, otherServerNames);
                preparedStatement.setBoolean(3, removed);
                preparedStatement.executeUpdate();
            } catch (Exception e) {
                // entry already exists
                try (PreparedStatement preparedStatement = connection.prepareStatement("UPDATE playerwarps_updater SET needed_servers = ?, removed = ? WHERE id = ?")) {
                    preparedStatement.setString(1, otherServerNames);
                    preparedStatement.setBoolean(2, removed);
                    preparedStatement.setLong(3, warp.getID());
                    preparedStatement.executeUpdate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The period comes from settings.database.refresh-time in seconds (default 60) and is
     * converted to ticks at 20 per second. For example, 60 gives 1200 ticks, used both as the
     * first delay and as the interval.
     */
    public void startUpdateTimer() throws Exception {
        if (this.serverName.isEmpty()) return;
        Connection connection = this.database.getConnection();
        connection.prepareStatement("CREATE TABLE IF NOT EXISTS playerwarps_updater(id INT, needed_servers LONGTEXT, removed BOOLEAN, PRIMARY KEY(id))").execute();
        int refreshTime = ConfigUtils.getConfig().getInt("settings.database.refresh-time", 60);
        SchedulerUtil.runTimer(this.plugin, task -> {
            try {
                Connection pollConnection = this.database.getConnection();
                // A null connection stops the task for good rather than retrying.
                if (pollConnection == null) {
                    task.cancel();
                    MessageSender.debug("MySQL update timer has been stopped.");
                    return;
                }
                try (PreparedStatement preparedStatement = pollConnection.prepareStatement("SELECT * FROM playerwarps_updater");
                     ResultSet resultSet = preparedStatement.executeQuery()) {
                    while (resultSet.next()) {
                        List<String> neededServers = MessageSender.splitList(resultSet.getString("needed_servers"));
                        // Rows that do not list this server have already been applied here, or are
                        // meant for others.
                        if (!neededServers.contains(this.serverName)) continue;
                        long id = resultSet.getLong("id");
                        boolean removed = resultSet.getBoolean("removed");
                        // The name is taken out before finishUpdate, so the row keeps only the
                        // servers still waiting.
                        neededServers.remove(this.serverName);
                        if (removed) {
                            // A removal drops the warp from the in-memory list; any other change
                            // reloads the warp by id through updateWarp.
                            this.database.warps.remove(this.database.getWarpById(id));
                            this.finishUpdate(pollConnection, neededServers, id);
                            continue;
                        }
                        this.database.updateWarp(id);
                        this.finishUpdate(pollConnection, neededServers, id);
                    }
                }
            } catch (Exception e) {
                // Failures only reach the debug log, and the next run reads the table again.
                MessageSender.debug(e.getMessage());
            }
        }, refreshTime * 20, refreshTime * 20);
    }

    /**
     * Deletes the row once the list is empty and returns true. Otherwise it writes the remaining
     * list back and returns false.
     */
    private boolean finishUpdate(Connection connection, List<String> neededServers, long id) {
        if (neededServers.isEmpty()) {
            this.deleteUpdate(connection, id);
            return true;
        }
        this.saveNeededServers(connection, neededServers, id);
        return false;
    }

    private void saveNeededServers(Connection connection, List<String> neededServers, long id) {
        try (PreparedStatement preparedStatement = connection.prepareStatement("UPDATE playerwarps_updater SET needed_servers = ? WHERE id = ?")) {
            // Joined with ", ", the same format getOtherServerNames writes, so splitList reads it
            // back the same way.
            preparedStatement.setString(1, String.join(", ", neededServers));
            preparedStatement.setLong(2, id);
            preparedStatement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteUpdate(Connection connection, long id) {
        try (PreparedStatement preparedStatement = connection.prepareStatement("DELETE FROM playerwarps_updater WHERE id = ?")) {
            preparedStatement.setLong(1, id);
            preparedStatement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Once this name is removed, rows saved by other servers stop listing this server.
     */
    public void removeServer() {
        try {
            PreparedStatement preparedStatement = this.database.getConnection().prepareStatement("DELETE FROM playerwarps_servers WHERE server = ?");
            preparedStatement.setString(1, this.serverName);
            preparedStatement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
