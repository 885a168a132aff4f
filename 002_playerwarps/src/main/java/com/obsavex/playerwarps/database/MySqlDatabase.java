/*
 * Supports running the plugin across several servers behind BungeeCord that share one MySQL
 * database. The constructor sets the shared MySQL flag, opens the connection and registers this
 * server's name in playerwarps_servers. sendToWarp moves a player to the warp's server with a
 * BungeeCord Connect message. queueUpdate stores, in playerwarps_updater, the other servers that
 * still have to apply a warp change. startUpdateTimer polls that table, applies each change
 * locally, and removes this server from the row, deleting the row once no server is left.
 * unregisterServer removes this server's registration.
 */
package com.obsavex.playerwarps.database;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageUtils;
import com.obsavex.playerwarps.utils.TaskScheduler;
import com.obsavex.playerwarps.warp.PlayerWarp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.bukkit.Bukkit;

public class MySqlDatabase {

    /**
     * Read from the config; when it is empty, queueUpdate and startUpdateTimer do nothing.
     */
    public final String serverName;
    private final PlayerWarpsPlugin plugin;
    private final WarpManager warpManager;

    public MySqlDatabase(PlayerWarpsPlugin plugin, WarpManager warpManager) throws Exception {
        MessageUtils.info("MySQL database is enabling...");

        this.warpManager = warpManager;
        this.plugin = plugin;

        // Must be set before opening so that openConnection takes the MySQL branch.
        Database.mysqlEnabled.set(true);
        warpManager.openConnection();

        serverName = ConfigUtils.getString(ConfigUtils.getConfig(), "settings.database.mysql.server-name");
        // The outgoing channel has to be registered before sendPluginMessage can use BungeeCord.
        Bukkit.getServer().getMessenger().registerOutgoingPluginChannel(plugin, "BungeeCord");

        Connection connection = warpManager.getConnection();
        connection.prepareStatement("CREATE TABLE IF NOT EXISTS playerwarps_servers(id INTEGER PRIMARY KEY AUTO_INCREMENT, " +
                "server LONGTEXT)").execute();
        // Deleting first and then inserting leaves one row for this name after a restart.
        try (PreparedStatement deleteStatement = connection.prepareStatement("DELETE FROM playerwarps_servers WHERE server = ?")) {
            deleteStatement.setString(1, serverName);
            deleteStatement.executeUpdate();
        }
        PreparedStatement preparedStatement = connection.prepareStatement("INSERT IGNORE INTO playerwarps_servers(server) " +
                "VALUES(?)");
        preparedStatement.setString(1, serverName);
        preparedStatement.executeUpdate();
    }

    public void sendToWarp(Warp warp, WPlayer wPlayer) {
        try {
            String server = warp.getWarpServer();
            // The warp is stored on the WPlayer before the player is sent to the other server.
            wPlayer.setPendingWarp(warp);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(byteArrayOutputStream);
            // The BungeeCord Connect subchannel is followed by the target server name.
            output.writeUTF("Connect");
            output.writeUTF(server);

            wPlayer.getPlayer().sendPluginMessage(plugin, "BungeeCord", byteArrayOutputStream.toByteArray());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With rows lobby, survival and creative and a serverName of survival, this returns "lobby,
     * creative", with the trailing ", " cut off. It returns null when there are no other servers
     * or when an error occurs.
     */
    private String getOtherServers() {
        try {
            StringBuilder builder = new StringBuilder();

            try (PreparedStatement statement = warpManager.getConnection().prepareStatement("SELECT * FROM playerwarps_servers");
                 ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {

                String serverValue = resultSet.getString("server");

                if (serverValue.equals(serverName)) continue;

                builder.append(serverValue).append(", ");
            }
            }

            return builder.length() == 0 ? null : builder.substring(0, builder.length() - 2);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }

    public void queueUpdate(PlayerWarp playerWarp, boolean remove) {
        if (serverName.isEmpty()) return;

        String otherServers = getOtherServers();
        // With no other servers registered, nothing is queued.
        if (otherServers == null) return;

        try {
            Connection connection = warpManager.getConnection();

            try (PreparedStatement preparedStatement = connection.prepareStatement("INSERT " +
                        "INTO playerwarps_updater (id, needed_servers, removed) VALUES(?, ?, ?)")) {

                preparedStatement.setLong(1, playerWarp.getID());
                preparedStatement.setString(2, otherServers);
                // The flag tells the receiving servers to drop the warp instead of reloading it.
                preparedStatement.setBoolean(3, remove);

                preparedStatement.executeUpdate();
            } catch (Exception e) {
                // the row already exists, so update it instead
                try (PreparedStatement preparedStatement = connection.prepareStatement("UPDATE playerwarps_updater " +
                        "SET needed_servers = ?, removed = ? WHERE id = ?")) {

                preparedStatement.setString(1, otherServers);
                preparedStatement.setBoolean(2, remove);
                preparedStatement.setLong(3, playerWarp.getID());

                preparedStatement.executeUpdate();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void startUpdateTimer() throws Exception {
        if (serverName.isEmpty()) return;

        // id is the primary key, so there is one pending row per warp; a second insert for the
        // same warp fails and goes to the UPDATE in queueUpdate.
        warpManager.getConnection().prepareStatement("CREATE TABLE IF NOT EXISTS playerwarps_updater(id INT, " +
                "needed_servers LONGTEXT, removed BOOLEAN, PRIMARY KEY(id))").execute();

        // The value is in seconds: the default of 60 gives 1200 ticks, both for the first delay
        // and for the period.
        int refreshTime = ConfigUtils.getConfig().getInt("settings.database.refresh-time", 60);

        TaskScheduler.runTimer(plugin, (runnable) -> {
            try {
                Connection connection = warpManager.getConnection();
                // A null connection cancels this repeating task.
                if (connection == null) {
                    runnable.cancel();

                    MessageUtils.debug("MySQL update timer has been stopped.");
                    return;
                }

                try (PreparedStatement statement = connection.prepareStatement("SELECT * FROM playerwarps_updater");
                     ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {

                    List<String> neededServers = MessageUtils.splitList(resultSet.getString("needed_servers"));

                    // Rows that do not list this server are left for the others.
                    if (!neededServers.contains(serverName)) continue;

                    long warpId = resultSet.getLong("id");
                    boolean removed = resultSet.getBoolean("removed");

                    // update done
                    neededServers.remove(serverName);

                    // A removed warp is dropped from the local list; any other change reloads that
                    // warp by id.
                    if (removed) {
                        warpManager.warps.remove(warpManager.getWarpById(warpId));

                        this.finishUpdate(connection, neededServers, warpId);
                    } else {
                        warpManager.updateWarp(warpId);

                        this.finishUpdate(connection, neededServers, warpId);
                    }
                }
                }
            } catch (Exception exception) {
                MessageUtils.debug(exception.getMessage());
            }
        }, refreshTime * 20, refreshTime * 20);
    }

    /**
     * A row of "lobby, survival" read on survival leaves [lobby], so needed_servers becomes
     * "lobby". When lobby later reads it, the list is empty and the row is deleted. The return
     * value is true only when the row was deleted.
     */
    private boolean finishUpdate(Connection connection, List<String> neededServers, long warpId) {
        if (neededServers.isEmpty()) {
            this.deleteUpdate(connection, warpId);

            return true;
        }

        this.updateNeededServers(connection, neededServers, warpId);
        return false;
    }

    private void updateNeededServers(Connection connection, List<String> neededServers, long playerWarp) {
        try (PreparedStatement preparedStatement = connection.prepareStatement("UPDATE playerwarps_updater " +
                    "SET needed_servers = ? WHERE id = ?")) {

            preparedStatement.setString(1, String.join(", ", neededServers));
            preparedStatement.setLong(2, playerWarp);

            preparedStatement.executeUpdate();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void deleteUpdate(Connection connection, long playerWarp) {
        try (PreparedStatement preparedStatement = connection.prepareStatement("DELETE FROM playerwarps_updater WHERE id = ?")) {

            preparedStatement.setLong(1, playerWarp);
            preparedStatement.executeUpdate();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Removes this server from the list, so that other servers stop queuing updates for it.
     */
    public void unregisterServer() {
        try {
            PreparedStatement preparedStatement = warpManager.getConnection().prepareStatement("DELETE FROM playerwarps_servers WHERE server = ?");

            preparedStatement.setString(1, serverName);
            preparedStatement.executeUpdate();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
