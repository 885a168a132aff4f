/*
 * Links several servers that share one MySQL database behind a BungeeCord proxy. Each server
 * stores its name in playerwarps_servers. saveUpdate writes an update id to playerwarps_updater
 * together with the names of every other registered server. Each server's repeating task, started
 * by startUpdateTimer, then reloads the warp through the manager or removes it, strikes its own
 * name off, and deletes the row once no names remain. sendToWarp moves a player to the server
 * holding a warp over the channel registered in the constructor, and removeServer takes this
 * server out of the registry.
 */
package com.obsavex.playerwarps.database;

import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.update.DatabaseUpdate;
import com.obsavex.playerwarps.utils.PluginConfig;
import com.obsavex.playerwarps.utils.PluginUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.bukkit.Bukkit;

public class BungeeMySqlDatabase {

    /**
     * The name this server registers under; when it is empty, saveUpdate and startUpdateTimer do
     * nothing.
     */
    public final String serverName;
    private final PlayerWarpsPlugin plugin;
    private final DatabaseManager manager;

    /**
     * Sets the shared mysqlEnabled flag and reconnects the manager. It then opens the outgoing
     * BungeeCord channel that sendToWarp uses and records this server's name in
     * playerwarps_servers, creating that table first if needed.
     */
    public BungeeMySqlDatabase(PlayerWarpsPlugin plugin, DatabaseManager manager) throws Exception {
        PluginUtils.sendInfo("MySQL database is enabling...");
        this.manager = manager;
        this.plugin = plugin;
        DatabaseManager.mysqlEnabled.set(true);
        this.manager.reconnect();
        this.serverName = PluginConfig.getString(PluginConfig.getConfig(), "settings.database.mysql.server-name");
        Bukkit.getServer().getMessenger().registerOutgoingPluginChannel(plugin, "BungeeCord");

        Connection connection = manager.getConnection();
        connection.prepareStatement("CREATE TABLE IF NOT EXISTS playerwarps_servers(id INTEGER PRIMARY KEY AUTO_INCREMENT, server LONGTEXT)").execute();

        PreparedStatement statement = connection.prepareStatement("INSERT IGNORE INTO playerwarps_servers(server) VALUES(?)");
        statement.setString(1, this.serverName);
        statement.executeUpdate();
    }

    /**
     * Marks the warp as pending on the player, then sends a BungeeCord Connect message asking the
     * proxy to move the player to the server named in the warp's location.
     */
    public void sendToWarp(Warp warp, WPlayer player) {
        try {
            String spawnServerName = warp.getWarpLocation().getWarpServer();
            player.setPendingWarp(warp);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            out.writeUTF("Connect");
            out.writeUTF(spawnServerName);
            player.getPlayer().sendPluginMessage(this.plugin, "BungeeCord", b.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins every registered name except this server's with ", " and trims the last separator.
     * With lobby, survival and creative registered and this server lobby, the result is "survival,
     * creative". Returns null when no other server is registered or the query fails.
     */
    private String getOtherServers() {
        try {
            StringBuilder servers = new StringBuilder();
            try (PreparedStatement statement = this.manager.getConnection().prepareStatement("SELECT * FROM playerwarps_servers");
                 ResultSet set = statement.executeQuery()) {
                while (set.next()) {
                    String server = set.getString("server");
                    if (server.equals(this.serverName)) continue;
                    servers.append(server).append(", ");
                }
            }
            return servers.length() == 0 ? null : servers.substring(0, servers.length() - 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Queues the update id for every other server, and is skipped when this server has no name or
     * no other server is registered. Any insert failure is treated as an existing row for that id,
     * which is then overwritten, so repeating an update resets the list of servers that still have
     * to apply it.
     */
    public void saveUpdate(DatabaseUpdate update, boolean delete) {
        if (this.serverName.isEmpty()) return;
        String servers = this.getOtherServers();
        if (servers == null) return;
        try {
            Connection connection = this.manager.getConnection();
            try (PreparedStatement statement = connection.prepareStatement("INSERT INTO playerwarps_updater (id, needed_servers, removed) VALUES(?, ?, ?)")) {
                statement.setLong(1, update.getID());
                statement.setString(2, servers);
                statement.setBoolean(3, delete);
                statement.executeUpdate();
            } catch (Exception e) {
                // duplicate
                try (PreparedStatement statement = connection.prepareStatement("UPDATE playerwarps_updater SET needed_servers = ?, removed = ? WHERE id = ?")) {
                    statement.setString(1, servers);
                    statement.setBoolean(2, delete);
                    statement.setLong(3, update.getID());
                    statement.executeUpdate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startUpdateTimer() throws Exception {
        if (this.serverName.isEmpty()) return;
        // The updater table is created only here, so on a fresh database saveUpdate cannot store
        // rows until this method has run.
        this.manager.getConnection().prepareStatement("CREATE TABLE IF NOT EXISTS playerwarps_updater(id INT, needed_servers LONGTEXT, removed BOOLEAN, PRIMARY KEY(id))").execute();
        int refreshTime = PluginConfig.getConfig().getInt("settings.database.refresh-time", 60);
        this.manager.getPlugin().getScheduler().runTimer(task -> {
            try {
                Connection connection = this.manager.getConnection();
                // A null connection stops the timer for good; any other failure is only reported
                // as a warning, and the next run tries again.
                if (connection == null) {
                    task.cancel();
                    PluginUtils.sendWarning("MySQL update timer has been stopped.");
                    return;
                }
                try (PreparedStatement statement = connection.prepareStatement("SELECT * FROM playerwarps_updater");
                     ResultSet set = statement.executeQuery()) {
                    // Rows that do not name this server are skipped. Otherwise this server drops
                    // or reloads the warp and takes itself off the list: "survival, creative"
                    // processed on survival leaves "creative" written back, and when creative
                    // processes it, the empty list deletes the row.
                    while (set.next()) {
                        List<String> neededUpdates = PluginUtils.splitList(set.getString("needed_servers"));
                        if (!neededUpdates.contains(this.serverName)) continue;
                        long id = set.getLong("id");
                        boolean remove = set. getBoolean("removed");
                        neededUpdates.remove(this.serverName);

                        if (remove) {
                            this.manager.warps.remove(this.manager.getWarp(id));
                            this.finishUpdate(connection, neededUpdates, id);
                            continue;
                        }

                        this.manager.updateWarp(id);
                        this.finishUpdate(connection, neededUpdates, id);
                    }
                }
            } catch (Exception ex) {
                PluginUtils.sendWarning(ex.getMessage());
            }
        }, (refreshTime * 20), (refreshTime * 20));
    }

    /**
     * Deletes the row and returns true when no server is left; otherwise it stores the shortened
     * list and returns false.
     */
    private boolean finishUpdate(Connection connection, List<String> neededUpdates, long id) {
        if (neededUpdates.isEmpty()) {
            this.deleteUpdate(connection, id);
            return true;
        } else {
            this.updateNeededServers(connection, neededUpdates, id);
        }
        return false;
    }

    private void updateNeededServers(Connection connection, List<String> neededUpdates, long id) {
        try (PreparedStatement updateNeeded = connection.prepareStatement("UPDATE playerwarps_updater SET needed_servers = ? WHERE id = ?")) {
            updateNeeded.setString(1, String.join(", ", neededUpdates));
            updateNeeded.setLong(2, id);
            updateNeeded.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteUpdate(Connection connection, long id) {
        try (PreparedStatement delete = connection.prepareStatement("DELETE FROM playerwarps_updater WHERE id = ?")) {
            delete.setLong(1, id);
            delete.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters this server, so getOtherServers on the other servers stops listing it.
     */
    public void removeServer() {
        try (PreparedStatement statement = this.manager.getConnection().prepareStatement("DELETE FROM playerwarps_servers WHERE server = ?")) {
            statement.setString(1, this.serverName);
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
