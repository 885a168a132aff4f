/*
 * Keeps per-player cooldowns in a static map from cooldown key to a synchronized list of entries,
 * and mirrors each player's entries into the cooldown column of that player's database row.
 * Subclasses pass a key to the constructor, then call setCooldown, getCooldown and removeCooldown
 * for players, and each set schedules an asynchronous task that drops the entry when it runs out.
 * loadCooldowns rebuilds the map from the database and schedules the same expiry. saveCooldowns
 * rewrites a player's whole column from every key in the map, so it must run after the map
 * changes.
 */
package com.obsavex.playerwarps.cooldown;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.database.SqlConnectionProvider;
import com.obsavex.playerwarps.utils.MessageSender;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class Cooldown {

    /**
     * Shared by all subclasses and by expiry tasks on other threads; each list is created
     * synchronized so iteration can lock on it.
     */
    private static final Map<String, List<CooldownEntry>> cooldowns = new ConcurrentHashMap<>();
    public final String key;
    public final boolean persistent;


    protected Cooldown(String key) {
        this(key, true);
    }

    protected Cooldown(String key, boolean persistent) {
        this.key = key;
        // Constructing a cooldown drops any entries already held under its key, including ones
        // restored by loadCooldowns before it.
        cooldowns.remove(this.key);
        this.persistent = persistent;
    }

    public static void loadCooldowns() {
        try {
            SqlConnectionProvider database = PlayerWarpsPlugin.getInstance().getDatabase();
            try (PreparedStatement stmt = database.getConnection().prepareStatement("SELECT cooldown, uuid FROM " + database.getDatabaseType());
                 ResultSet result = stmt.executeQuery()) {
                Set<UUID> clear = new HashSet<>();
                while (result.next()) {
                    String data = result.getString("cooldown");
                    if (data == null) continue;
                    UUID uuid = UUID.fromString(result.getString("uuid"));
                    // Stored as "key:seconds:startMillis", separated by commas
                    for (String split : data.split(",")) {
                        String[] parts = split.split(":");
                        String mode = parts[0];
                        int duration = Integer.parseInt(parts[1]);
                        long startTime = Long.parseLong(parts[2]);
                        // Seconds still to run: an entry stored as 32 seconds and started 10
                        // seconds ago gives 22.
                        long timeLeft = duration - ((System.currentTimeMillis() - startTime) / 1000);
                        // Expired entries are not loaded; the player's row is rewritten afterwards
                        // so the stale text goes away.
                        if (timeLeft * 20 <= 0) {
                            clear.add(uuid);
                            continue;
                        }
                        CooldownEntry entry = new CooldownEntry(uuid, duration, startTime);
                        cooldowns.computeIfAbsent(mode, action -> Collections.synchronizedList(new ArrayList<>())).add(entry);
                        // Delay in ticks at 20 per second, two seconds short to match the two
                        // extra seconds setCooldown stores: 22 seconds left gives 440 - 40 = 400
                        // ticks.
                        Bukkit.getScheduler().runTaskLaterAsynchronously(PlayerWarpsPlugin.getInstance(), () -> entry.removeEntry(mode, uuid, true), timeLeft * 20 - (20L * 2));
                    }
                }
                // Runs after every row is read, so each rewritten column holds only that player's
                // unexpired entries now in the map.
                clear.forEach(Cooldown::saveCooldowns);
                clear.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the first entry for the player under this key, or null; with no list for the key
     * yet, locking on null throws and the catch turns that into null.
     */
    public CooldownEntry getCooldown(Player player) {
        try {
            List<CooldownEntry> list = cooldowns.get(key);
            synchronized (list) {
                return list.stream().filter(entry -> entry.playerId.equals(player.getUniqueId())).findFirst().orElse(null);
            }
        } catch (Exception ex) {
            return null;
        }
    }

    public void removeCooldown(Player player) {
        try {
            // For a player with no entry, getCooldown returns null and the resulting exception is
            // swallowed, so nothing happens.
            getCooldown(player).removeEntry(key, player.getUniqueId(), persistent);
        } catch (Exception ex) {
        }
    }

    public void setCooldown(Player player, int seconds) {
        // -1 leaves any existing cooldown in place and sets nothing.
        if (seconds == -1) return;
        CooldownEntry entry = getCooldown(player);
        if (entry != null) entry.removeEntry(key, player.getUniqueId(), persistent);
        // Stores two seconds more than asked, while the expiry task below fires after the
        // requested seconds: 30 stores 32 and removes after 600 ticks.
        entry = new CooldownEntry(player.getUniqueId(), seconds + 2, new Date().getTime());
        cooldowns.computeIfAbsent(key, action -> Collections.synchronizedList(new ArrayList<>())).add(entry);
        // Writes the row whether or not the cooldown is persistent; only removals check the flag.
        saveCooldowns(player.getUniqueId());
        CooldownEntry to = entry;
        // The task removes only this entry when it fires, so a newer entry for the player stays.
        Bukkit.getScheduler().runTaskLaterAsynchronously(PlayerWarpsPlugin.getInstance(), () -> {
            List<CooldownEntry> list = cooldowns.get(key);
            if (list != null && list.remove(to) && persistent) saveCooldowns(player.getUniqueId());
        }, 20L * seconds);
    }

    /**
     * Builds "key:seconds:startMillis" for every key holding an entry for the player, joined by
     * commas with the trailing comma cut, and stores null when there are none.
     */
    private static void saveCooldowns(UUID uuid) {
        try {
            SqlConnectionProvider database = PlayerWarpsPlugin.getInstance().getDatabase();
            StringBuilder cooldownString = new StringBuilder();
            for (Map.Entry<String, List<CooldownEntry>> entry : cooldowns.entrySet()) {
                synchronized (entry.getValue()) {
                    for (CooldownEntry cd : entry.getValue()) {
                        if (!uuid.equals(cd.playerId)) continue;
                        cooldownString.append(entry.getKey()).append(":")
                                .append(cd.durationMillis / 1000).append(":")
                                .append(cd.startTime).append(",");
                    }
                }
            }
            try (PreparedStatement stmt = database.getConnection().prepareStatement("UPDATE " + database.getDatabaseType() + " SET cooldown = ? WHERE uuid = ?")) {
                stmt.setString(1, cooldownString.length() == 0 ? null : cooldownString.substring(0, cooldownString.length() - 1));
                stmt.setString(2, uuid.toString());
                stmt.executeUpdate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static class CooldownEntry {

        public UUID playerId;
        /**
         * Holds milliseconds, built from seconds times 1000; saveCooldowns divides by 1000 to
         * store seconds again.
         */
        public int durationMillis;
        public long startTime;

        public CooldownEntry(UUID playerId, int durationSeconds, long startTime) {
            this.playerId = playerId;
            this.durationMillis = durationSeconds * 1000;
            this.startTime = startTime;
        }

        public String getTimeLeft() {
            // Remaining milliseconds: start plus duration minus now.
            return MessageSender.formatTime(this.durationMillis - (new Date().getTime() - this.startTime), true);
        }

        public void removeEntry(String key, UUID playerId, boolean persistent) {
            try {
                // Drops every entry of the given player under the key, not only this one; a
                // missing key throws inside the try and is ignored.
                cooldowns.get(key).removeIf(entry -> entry.playerId.equals(playerId));
                if (persistent) saveCooldowns(playerId);
            } catch (Exception ex) {
            }
        }
    }
}
