/*
 * Backs one player's warp profile with a row in the playerwarps_players table, keyed by UUID. The
 * constructor inserts the row if it is absent. It then loads these values into fields: the name,
 * the static warp bonus, the sponsor cooldown, the visited and favourite warp IDs, the earned rate
 * rewards, the pending messages and the logs. Last-played time and pending warp are not cached and
 * are read from the table on every call. Most setters that write a column first fire a
 * WarpPlayerUpdateEvent and stop if a listener cancels it, then update the field and write back
 * that one column. Database errors are printed and not rethrown.
 */
package com.obsavex.playerwarps.player;

import com.obsavex.playerwarps.api.events.update.WarpPlayerUpdateEvent;
import com.obsavex.playerwarps.api.player.WGUIPlayer;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.profile.PlayerProfile;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.placeholder.PlaceholderBuilder;
import com.obsavex.playerwarps.integration.hook.EconomyHook;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.LogLevel;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.utils.NumberUtils;
import com.obsavex.playerwarps.utils.SchedulerUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class DatabasePlayer extends WPlayer implements PlayerProfile {

    private final UUID uuid;
    private String name;
    private final PlayerGuiState guiPlayer;
    /**
     * Warp IDs are kept instead of Warp objects. getVisitedWarps and getFavouriteWarps resolve
     * them through the manager on each call and drop IDs whose warp no longer exists.
     */
    private List<Long> visitedWarpIds = new ArrayList<>();
    private List<Long> favouriteWarpIds = new ArrayList<>();
    /**
     * Offline messages waiting for delivery. This is null rather than empty when none are stored,
     * and getMessages hides that by returning an empty list.
     */
    private List<String> messages;
    /**
     * Absolute end of the sponsor cooldown in epoch milliseconds, or null when no cooldown runs.
     * It is passed to new Date() to schedule the expiry task.
     */
    private Long sponsorCooldown;
    /**
     * Extra warp slots added on top of the highest pw.limit permission in getMaximumWarps.
     */
    private long staticWarps;
    /**
     * Per-profile override for the set price. The value -1 means no override, so getSetPrice falls
     * back to the config and rank prices.
     */
    private double setPrice = -1;
    private List<String> logs = new ArrayList<>();
    /**
     * Result of the last getWarps call, kept for 20 ticks. cachedIncludeGlobal records which
     * variant the cache holds.
     */
    private List<Warp> cachedWarps;
    private boolean cachedIncludeGlobal;
    /**
     * Stays null if the constructor's query fails or finds no row.
     */
    private List<String> earnedRateRewards;

    private final PlayerWarpsImpl manager = PlayerWarpsImpl.getInstance();

    /**
     * Runs blocking SQL on the calling thread. The insert makes sure a row exists, so the later
     * UPDATE statements have something to change; building a profile again for the same UUID
     * leaves the existing row untouched. In the list columns, an entry that does not parse as a
     * long is dropped. So is the entry "-1", because -1 is also the parse fallback.
     */
    public DatabasePlayer(UUID player) {
        this.uuid = player;
        try {
            Connection connection = this.manager.getConnection();
            // SQLite needs "INSERT OR IGNORE", MySQL uses "INSERT IGNORE"
            PreparedStatement statement = connection.prepareStatement("INSERT" + (!PlayerWarpsImpl.mysqlEnabled.get() ? " OR" : "") + " IGNORE INTO playerwarps_players(uuid) VALUES (?)");
            statement.setString(1, String.valueOf(uuid));
            statement.executeUpdate();
            statement.close();
            statement = connection.prepareStatement("SELECT * FROM playerwarps_players WHERE uuid = ?");
            statement.setString(1, String.valueOf(uuid));
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                loadLanguage(uuid, resultSet);
                this.name = resultSet.getString("name");
                this.staticWarps = resultSet.getLong("static_warps");
                // save is false here, so loading fires no update event and writes nothing back.
                // The expiry task for a stored deadline is still scheduled.
                setSponsorCooldown(resultSet.getString("sponsor_cooldown") == null ? null : resultSet.getLong("sponsor_cooldown"), false);
                this.visitedWarpIds = MessageSender.splitList(resultSet.getString("visited_warps")).stream().filter(value -> NumberUtils.parseLong(value, -1) != -1).map(Long::parseLong).collect(Collectors.toList());
                this.favouriteWarpIds = MessageSender.splitList(resultSet.getString("favourite_warps")).stream().filter(value -> NumberUtils.parseLong(value, -1) != -1).map(Long::parseLong).collect(Collectors.toList());
                this.earnedRateRewards = MessageSender.splitList(resultSet.getString("earned_rate_rewards"));
                if (resultSet.getString("messages") != null) {
                    // Messages and logs are newline-separated, which matches the joins in
                    // updateMessage and setLogs.
                    this.messages = new ArrayList<>(Arrays.asList(resultSet.getString("messages").split("\n")));
                }
                if (resultSet.getString("logs") != null) {
                    this.logs = new ArrayList<>(Arrays.asList(resultSet.getString("logs").split("\n")));
                }
            }
            statement.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to the name the server knows when the row has no name or the load failed.
        if (this.name == null) {
            this.name = this.getOfflinePlayer().getName();
        }
        // Created last because PlayerGuiState reads getUUID from this instance.
        this.guiPlayer = new PlayerGuiState(this);
    }

    @Override
    public UUID getUUID() {
        return this.uuid;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Player getPlayer() {
        return Bukkit.getPlayer(this.uuid);
    }

    @Override
    public OfflinePlayer getOfflinePlayer() {
        return Bukkit.getOfflinePlayer(this.uuid);
    }

    /**
     * Filters all warps from the manager down to those whose UUID equals this player's. A cached
     * list is reused only when includeGlobal matches the previous call; otherwise the list is
     * recomputed and replaces the cache. Each recompute schedules a task that clears the cache
     * after 20 ticks, about one second at 20 ticks per second, so changes to warps appear within
     * that delay.
     */
    @Override
    public List<Warp> getWarps(boolean includeGlobal) {
        if (this.cachedWarps != null && this.cachedIncludeGlobal == includeGlobal) {
            return this.cachedWarps;
        }
        this.cachedIncludeGlobal = includeGlobal;

        Bukkit.getScheduler().runTaskLater(this.manager.getPlugin(), () -> this.cachedWarps = null, 20);
        return this.cachedWarps = this.manager.getPlayerWarps(includeGlobal).stream()
                .filter(warp -> warp.getWarpPlayer() != null && warp.getUUID().equals(this.uuid))
                .collect(Collectors.toList());
    }

    /**
     * Counts owned warps including global ones, through the same 20-tick cache.
     */
    @Override
    public long getUsedWarps() {
        return this.getWarps(true).size();
    }

    /**
     * Returns Long.MAX_VALUE to holders of pw.* or pw.limit.*, and to operators or holders of *
     * unless settings.pwarp-limit-op is true. Otherwise it takes the largest numeric suffix among
     * the player's pw.limit.<n> permissions, raises it to at least 0 and adds staticWarps.
     * Example: pw.limit.3 and pw.limit.5 with staticWarps 2 give 5 + 2 = 7. When the player is
     * offline no permissions are read, so the result is staticWarps alone.
     */
    @Override
    public long getMaximumWarps() {
        Player player = this.getPlayer();
        if (player != null && ((!ConfigUtils.getConfig().getBoolean("settings.pwarp-limit-op") && (player.isOp() || player.hasPermission("*")))
                || player.hasPermission("pw.*") || player.hasPermission("pw.limit.*"))) {
            return Long.MAX_VALUE;
        }
        if (player != null) {
            // Recalculates effective permissions so that grants made since the last calculation
            // are seen.
            player.recalculatePermissions();
        }
        List<Long> longs = new ArrayList<>();
        Collection<PermissionAttachmentInfo> permissions = player == null ? Collections.emptyList() : player.getEffectivePermissions();
        for (PermissionAttachmentInfo attachmentInfo : permissions) {
            MessageSender.log("Found permission: " + attachmentInfo.getPermission(), LogLevel.MAJOR);
            if (!attachmentInfo.getPermission().startsWith("pw.limit.")) continue;

            MessageSender.log("Found permission: " + attachmentInfo.getPermission());
            // split takes a regular expression. For "pw.limit.5" the second part is "5", while a
            // suffix such as "vip" fails isLong and is skipped.
            String[] split = attachmentInfo.getPermission().split("pw.limit.");
            if (split.length > 1) {
                String s = split[1];
                if (NumberUtils.isLong(s)) {
                    longs.add(Long.parseLong(s));
                }
            }
        }
        long max = longs.isEmpty() ? 0 : Collections.max(longs);
        if (max < 0) max = 0;
        return Math.min(max + this.staticWarps, Long.MAX_VALUE);
    }

    /**
     * Formats the limit. When the limit is unlimited, the formatted number is inserted into the
     * lang.friendly-max-warps message through its %amount% placeholder.
     */
    @Override
    public String getPrettyMaximumWarps() {
        long maxWarps = this.getMaximumWarps();
        String re = MessageSender.formatNumber(maxWarps);
        if (maxWarps == Long.MAX_VALUE) {
            re = ConfigUtils.getMessage(ConfigUtils.getLang(this.uuid), "lang.friendly-max-warps").replace("%amount%", re);
        }
        return re;
    }

    @Override
    public long getStaticWarps() {
        return this.staticWarps;
    }

    /**
     * The column holds a decimal string of epoch milliseconds. When the row or the value is
     * missing, or the query fails, the current time is returned instead.
     */
    @Override
    public long getLastPlayed() {
        try (PreparedStatement statement = this.manager.getConnection().prepareStatement("SELECT last_played FROM playerwarps_players WHERE uuid = ?")) {
            statement.setString(1, String.valueOf(this.uuid));
            ResultSet resultSet = statement.executeQuery();
            if (resultSet.next()) {
                String re = resultSet.getString("last_played");
                if (re != null) {
                    return Long.parseLong(re);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return System.currentTimeMillis();
    }

    /**
     * Passing null clears the column. No postEvent follows the write here.
     */
    @Override
    public void setLastPlayed(Long time) {
        WarpPlayerUpdateEvent event = new WarpPlayerUpdateEvent(this, WarpPlayerUpdateEvent.Type.LAST_PLAYED_UPDATE);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;

        try (PreparedStatement statement = this.manager.getConnection().prepareStatement("UPDATE playerwarps_players SET last_played = ? WHERE uuid = ?")) {
            statement.setString(1, time == null ? null : String.valueOf(time));
            statement.setString(2, String.valueOf(this.uuid));
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the stored warp ID through the manager on each call. The loop returns on the first
     * row; null comes back when there is no row, no stored ID or the query fails.
     */
    @Override
    public Warp getPendingWarp() {
        try (PreparedStatement statement = this.manager.getConnection().prepareStatement("SELECT pending_warp FROM playerwarps_players WHERE uuid = ?")) {
            statement.setString(1, String.valueOf(this.uuid));
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                String re = resultSet.getString("pending_warp");
                return re == null ? null : this.manager.getWarpById(Long.parseLong(re));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores only the warp's ID, and passing null clears it.
     */
    @Override
    public void setPendingWarp(Warp warp) {
        WarpPlayerUpdateEvent event = new WarpPlayerUpdateEvent(this, WarpPlayerUpdateEvent.Type.PENDING_WARP_UPDATE);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;

        try (PreparedStatement statement = this.manager.getConnection().prepareStatement("UPDATE playerwarps_players SET pending_warp = ? WHERE uuid = ?")) {
            statement.setString(1, warp == null ? null : String.valueOf(warp.getID()));
            statement.setString(2, String.valueOf(this.uuid));
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Long getSponsorCooldown() {
        return this.sponsorCooldown;
    }

    /**
     * time is an absolute epoch-millisecond deadline. With save false, as in the constructor, no
     * event fires and nothing is written. In both cases the field is set and an expiry task is
     * scheduled.
     */
    @Override
    public void setSponsorCooldown(Long time, boolean save) {
        if (save) {
            WarpPlayerUpdateEvent event = new WarpPlayerUpdateEvent(this, WarpPlayerUpdateEvent.Type.SPONSOR_COOLDOWN_UPDATE);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) return;
        }

        this.sponsorCooldown = time;

        if (time != null) {
            // At the deadline the task clears the cooldown with save true, which fires an event
            // and writes null. The task does nothing if the plugin instance has since been
            // replaced, or if a later call stored a different deadline. Example: setting 1000 and
            // then 2000 schedules two tasks; the task due at 1000 finds 2000 stored and returns.
            SchedulerUtil.runAt(() -> {
                if (!this.manager.equals(PlayerWarpsImpl.getInstance())) return;
                if (!time.equals(this.sponsorCooldown)) return;
                this.setSponsorCooldown(null, true);
            }, new Date(this.sponsorCooldown));
        }

        if (save) {
            try (PreparedStatement statement = this.manager.getConnection().prepareStatement("UPDATE playerwarps_players SET sponsor_cooldown = ? WHERE uuid = ?")) {
                statement.setString(1, time == null ? null : time.toString());
                statement.setString(2, String.valueOf(this.uuid));
                statement.executeUpdate();
            } catch (Exception e) {
                // A NullPointerException ends the call without a stack trace, and the field has
                // already been set by then.
                if (e instanceof NullPointerException) return;
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<Warp> getVisitedWarps() {
        return this.visitedWarpIds.stream().map(this.manager::getWarpById).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Replaces the whole list, so warps must be non-null. The IDs are stored joined with ", ", or
     * as NULL when the list is empty, and the constructor parses that format back.
     */
    @Override
    public void setVisitedWarps(List<Warp> warps) {
        WarpPlayerUpdateEvent event = new WarpPlayerUpdateEvent(this, WarpPlayerUpdateEvent.Type.VISITED_WARPS_UPDATE);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;

        this.visitedWarpIds = warps.stream().map(Warp::getID).collect(Collectors.toList());
        try (PreparedStatement statement = this.manager.getConnection().prepareStatement("UPDATE playerwarps_players SET visited_warps = ? WHERE uuid = ?")) {
            statement.setString(1, this.visitedWarpIds.isEmpty() ? null : this.visitedWarpIds.stream().map(String::valueOf).collect(Collectors.joining(", ")));
            statement.setString(2, String.valueOf(this.uuid));
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Warp> getFavouriteWarps() {
        return this.favouriteWarpIds.stream().map(this.manager::getWarpById).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Uses the same storage format as setVisitedWarps.
     */
    @Override
    public void setFavouriteWarps(List<Warp> warps) {
        WarpPlayerUpdateEvent event = new WarpPlayerUpdateEvent(this, WarpPlayerUpdateEvent.Type.FAVOURITE_WARPS_UPDATE);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;

        this.favouriteWarpIds = warps.stream().map(Warp::getID).collect(Collectors.toList());
        try (PreparedStatement statement = this.manager.getConnection().prepareStatement("UPDATE playerwarps_players SET favourite_warps = ? WHERE uuid = ?")) {
            statement.setString(1, this.favouriteWarpIds.isEmpty() ? null : this.favouriteWarpIds.stream().map(String::valueOf).collect(Collectors.joining(", ")));
            statement.setString(2, String.valueOf(this.uuid));
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<String> getMessages() {
        return this.messages == null ? Collections.emptyList() : this.messages;
    }

    /**
     * Passes no placeholders. An add for an online player is sent at once, and a removal deletes
     * one matching queued message.
     */
    @Override
    public void manageMessage(String value, boolean add) {
        this.updateMessage(value, null, add);
    }

    /**
     * Returns the field itself, not a copy.
     */
    @Override
    public List<String> getLogs() {
        return this.logs;
    }

    /**
     * The logs are joined with newlines, which matches the constructor's split. postEvent runs
     * after the write even if the write failed.
     */
    @Override
    public void setLogs(List<String> log) {
        WarpPlayerUpdateEvent event = new WarpPlayerUpdateEvent(this, WarpPlayerUpdateEvent.Type.LOGS_UPDATE);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;

        this.logs = log;
        try (PreparedStatement statement = this.manager.getConnection().prepareStatement("UPDATE playerwarps_players SET logs = ? WHERE uuid = ?")) {
            statement.setString(1, String.join("\n", this.logs));
            statement.setString(2, String.valueOf(this.uuid));
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        event.postEvent();
    }

    /**
     * Works on a copy so the field is replaced only after the event passes. Placeholders are
     * applied before both add and remove, so a removal must match the text as it was stored after
     * replacement. An add for an online player is sent at once and not stored; otherwise the
     * message is queued. remove drops only the first equal entry.
     */
    public void updateMessage(String msg, PlaceholderBuilder tags, boolean add) {
        List<String> messages = this.messages == null ? new ArrayList<>() : new ArrayList<>(this.messages);

        if (tags != null) msg = tags.replace(msg);
        if (add) {
            Player player = this.getPlayer();
            if (player != null) {
                MessageSender.send(player, msg);
                return;
            }
            messages.add(msg);
        } else {
            messages.remove(msg);
        }

        // When settings.offline-message-pending is off, queued adds and removals are dropped
        // without touching the field or the table.
        if (!ConfigUtils.getConfig().getBoolean("settings.offline-message-pending")) {
            return;
        }

        // An empty queue is stored as NULL rather than as an empty string.
        if (messages.isEmpty()) messages = null;

        WarpPlayerUpdateEvent event = new WarpPlayerUpdateEvent(this, WarpPlayerUpdateEvent.Type.MESSAGE_UPDATE);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;


        this.messages = messages;
        try (PreparedStatement statement = this.manager.getConnection().prepareStatement("UPDATE playerwarps_players SET messages = ? WHERE uuid = ?")) {
            statement.setString(1, this.messages == null ? null : String.join("\n", this.messages));
            statement.setString(2, String.valueOf(this.uuid));
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public WGUIPlayer getGUIPlayer() {
        return this.guiPlayer;
    }

    /**
     * Pulls the current name from the server and writes it to the table without firing an event.
     */
    @Override
    public void refreshName() {
        this.name = this.getOfflinePlayer().getName();
        try (PreparedStatement statement = this.manager.getConnection().prepareStatement("UPDATE playerwarps_players SET name = ? WHERE uuid = ?")) {
            statement.setString(1, this.name);
            statement.setString(2, String.valueOf(this.uuid));
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes warps from the end of the owned list until the count fits the limit, and the limit
     * is recomputed on every loop pass. Example: with 5 warps and a limit of 3, the last two are
     * removed with the console as sender.
     */
    @Override
    public void purgeLimit() {
        if (!ConfigUtils.getConfig().getBoolean("settings.remove.limit-purge.enabled")) return;

        List<Warp> warps = new ArrayList<>(this.getWarps(true));

        MessageSender.log("Removing warp due to limit purge");

        while (warps.size() > this.getMaximumWarps()) {
            Warp warp = warps.remove(warps.size() - 1);
            warp.removeWarp(false, Bukkit.getConsoleSender());
        }
    }

    /**
     * A negative amount is ignored, and no event fires for it.
     */
    @Override
    public void setStaticWarps(long amount) {
        if (amount < 0) return;

        WarpPlayerUpdateEvent event = new WarpPlayerUpdateEvent(this, WarpPlayerUpdateEvent.Type.STATIC_WARPS_UPDATE);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;

        this.staticWarps = amount;

        try (PreparedStatement statement = this.manager.getConnection().prepareStatement("UPDATE playerwarps_players SET static_warps = ? WHERE uuid = ?")) {
            statement.setLong(1, amount);
            statement.setString(2, String.valueOf(this.uuid));
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An override from setSetPrice wins unless it is -1. Otherwise, when Vault permissions with
     * group support are present, the price comes from the first key under
     * settings.set.economy.set-ranks-price that names a group the player belongs to. Group
     * membership is checked by name with no world. No matching group, or any exception such as a
     * missing section, falls back to settings.set.economy.set-price.
     */
    @Override
    public double getSetPrice() {
        if (this.setPrice != -1) return this.setPrice;

        double normalPrice = ConfigUtils.getConfig().getDouble("settings.set.economy.set-price");
        if (EconomyHook.isVaultInstalled() && EconomyHook.hasPermission() && EconomyHook.permission.hasGroupSupport()) {
            try {
                ConfigurationSection section = ConfigUtils.getConfig().getConfigurationSection("settings.set.economy.set-ranks-price");
                return section.getKeys(false).stream().filter(group -> EconomyHook.permission.playerInGroup((String) null, this.name, group)).findFirst()
                        .map(group -> ConfigUtils.getConfig().getDouble("settings.set.economy.set-ranks-price." + group)).orElse(normalPrice);
            } catch (Exception ex) {
                return normalPrice;
            }
        }
        return normalPrice;
    }

    @Override
    public void setSetPrice(double price) {
        this.setPrice = price;
    }

    /**
     * Uses the same rank lookup as getSetPrice, reading settings.teleport.economy.max-ranks-cost
     * and falling back to max-cost. No override applies here.
     */
    @Override
    public double getMaxWarpCostPrice() {
        double price = ConfigUtils.getConfig().getDouble("settings.teleport.economy.max-cost");
        if (EconomyHook.isVaultInstalled() && EconomyHook.hasPermission() && EconomyHook.permission.hasGroupSupport()) {
            try {
                ConfigurationSection section = ConfigUtils.getConfig().getConfigurationSection("settings.teleport.economy.max-ranks-cost");
                return section.getKeys(false).stream().filter(group -> EconomyHook.permission.playerInGroup((String) null, this.name, group)).findFirst()
                        .map(group -> ConfigUtils.getConfig().getDouble("settings.teleport.economy.max-ranks-cost." + group)).orElse(price);
            } catch (Exception ex) {
                return price;
            }
        }
        return price;
    }

    /**
     * Mirrors getMaxWarpCostPrice, using min-ranks-cost and min-cost instead.
     */
    @Override
    public double getMinWarpCostPrice() {
        double price = ConfigUtils.getConfig().getDouble("settings.teleport.economy.min-cost");
        if (EconomyHook.isVaultInstalled() && EconomyHook.hasPermission() && EconomyHook.permission.hasGroupSupport()) {
            try {
                ConfigurationSection section = ConfigUtils.getConfig().getConfigurationSection("settings.teleport.economy.min-ranks-cost");
                return section.getKeys(false).stream().filter(group -> EconomyHook.permission.playerInGroup((String) null, this.name, group)).findFirst()
                        .map(group -> ConfigUtils.getConfig().getDouble("settings.teleport.economy.min-ranks-cost." + group)).orElse(price);
            } catch (Exception ex) {
                return price;
            }
        }
        return price;
    }

    /**
     * Read from the PlayerProfile store on each call, not from this object's fields.
     */
    @Override
    public String getLanguage() {
        return PlayerProfile.getStoredLanguage(this.uuid);
    }

    @Override
    public void setLanguage(String lang) {
        WarpPlayerUpdateEvent event = new WarpPlayerUpdateEvent(this, WarpPlayerUpdateEvent.Type.LANGUAGE_UPDATE);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;

        saveLanguage(this.uuid, lang);
        event.postEvent();
    }

    @Override
    public List<String> getEarnedRateRewards() {
        return this.earnedRateRewards;
    }

    /**
     * Passing null clears the column; otherwise the list is stored joined with ", ". postEvent
     * follows the write.
     */
    @Override
    public void setEarnedRateRewards(List<String> earnedRateRewards) {
        WarpPlayerUpdateEvent event = new WarpPlayerUpdateEvent(this, WarpPlayerUpdateEvent.Type.EARNED_RATE_REWARDS_UPDATE);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;

        this.earnedRateRewards = earnedRateRewards;
        try (PreparedStatement statement = this.manager.getConnection().prepareStatement("UPDATE playerwarps_players SET earned_rate_rewards = ? WHERE uuid = ?")) {
            statement.setString(1, this.earnedRateRewards == null ? null : String.join(", ", this.earnedRateRewards));
            statement.setString(2, String.valueOf(this.uuid));
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        event.postEvent();
    }
}
