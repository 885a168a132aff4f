/*
 * Stores each warp's last rent payment time in the last_rent column of playerwarps_warps and
 * derives the next due time by adding the configured number of days. getPrice picks a rank price
 * for the owner when a permission hook with group support is present. The static startRentTimer
 * runs a repeating task that checks every warp. It sends reminders at the configured hour marks.
 * Once rent is due, it either charges the owner and moves the last rent time to now, or removes
 * the warp when the balance is too low.
 */
package com.obsavex.playerwarps.warp;

import com.obsavex.playerwarps.api.events.PlayerWarpRentEvent;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WRent;
import com.obsavex.playerwarps.api.warp.WarpRentType;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.integration.hook.EconomyHook;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.utils.SchedulerUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class WarpRentImpl extends WRent {
    private final PlayerWarp warp;
    /**
     * Epoch milliseconds of the last payment; rent falls due a configured number of days after it.
     */
    private long lastRent;
    private final PlayerWarpsImpl plugin;

    public WarpRentImpl(PlayerWarp warp) {
        this.warp = warp;
        this.plugin = PlayerWarpsImpl.getInstance();
        // The column may hold either date text in this pattern or a number, so both readings are
        // tried.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyy HH:mm:ss");
        try (PreparedStatement stmt = (this.plugin.getConnection().prepareStatement("SELECT last_rent FROM playerwarps_warps WHERE id = ?"))) {
            stmt.setLong(1, this.warp.getID());
            ResultSet result = stmt.executeQuery();
            while (result.next()) {
                String string = result.getString("last_rent");
                try {
                    // Text that parses as a date is converted to milliseconds, and setWarpLastRent
                    // also writes that number back to the row.
                    this.setWarpLastRent(format.parse(string).getTime());
                } catch (Throwable ignored) {
                    // Any parse failure lands here. A NULL column falls back to the warp's
                    // creation time without writing it back; otherwise the column is read as a
                    // number.
                    this.lastRent = string == null ? warp.getWarpDate() : result.getLong("last_rent");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getWarpLastRent() {
        return this.lastRent;
    }

    @Override
    public long getWarpNewRent() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(this.lastRent);
        // Adds calendar days in the default time zone; for example, renting.time 7 puts the due
        // time seven days after lastRent.
        calendar.add(Calendar.DATE, ConfigUtils.getSettings().getInt("settings.set.renting.time"));
        return calendar.getTimeInMillis();
    }

    @Override
    public void setWarpLastRent(Long newTime) {
        // Memory is updated before the database, so the new time holds in memory even if the write
        // fails.
        this.lastRent = newTime;
        try (PreparedStatement stmt = (this.plugin.getConnection().prepareStatement("UPDATE playerwarps_warps SET last_rent = ? WHERE id = ?"))) {
            stmt.setLong(1, newTime);
            stmt.setLong(2, this.warp.getID());
            stmt.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public double getPrice() {
        double price = ConfigUtils.getSettings().getDouble("settings.set.renting.renting-price");
        WPlayer player = this.warp.getWarpPlayer();
        // Rank prices apply only with an economy, a permission hook that supports groups and a
        // warp owner; otherwise the flat renting-price is used.
        if (EconomyHook.hasEconomy() && EconomyHook.hasPermission() && EconomyHook.permission.hasGroupSupport() && player != null) {
            try {
                // The first key under renting-ranks-price, in config order, naming a group the
                // owner is in sets the price. For example, keys vip then mvp give an owner in both
                // groups the vip price. Any exception, such as a missing section, falls back to
                // the flat price.
                return ConfigUtils.getSettings().getConfigurationSection("settings.set.renting.renting-ranks-price").getKeys(false).stream()
                        .filter(rank -> EconomyHook.permission.playerInGroup((String) null,
                                player.getName(), rank))
                        .findFirst()
                        .map(rank -> ConfigUtils.getSettings().getDouble("settings.set.renting.renting-ranks-price." + rank))
                        .orElse(price);
            } catch (Exception ignored) { }
        }

        return price;
    }

    /**
     * Does nothing unless renting is enabled and an economy hook is present. The task is passed 0
     * and 30000 as its timing arguments.
     */
    public static void startRentTimer() {
        if (!(ConfigUtils.getSettings().getBoolean("settings.set.renting.enabled"))) { return; }
        if (EconomyHook.economy != null) {
            PlayerWarpsImpl plugin = PlayerWarpsImpl.getInstance();
            List<Integer> rentTime = ConfigUtils.getSettings().getIntegerList("settings.set.renting.time-reminding");
            SchedulerUtil.runTimer(plugin.getPlugin(), task -> {
                try {
                    // Once getInstance returns a different plugin instance, this task cancels
                    // itself instead of checking rent.
                    if (!PlayerWarpsImpl.getInstance().equals(plugin)) {
                        task.cancel();
                        MessageSender.debug("Rent warp timer has been stopped.");
                        return;
                    }
                } catch (Exception e) {
                }
                // Hidden warps are included. Warps without an owner, priced at zero or less, or
                // whose owner has pw.admin.rent are skipped; if the permission check throws, the
                // error is ignored and the warp is still processed.
                plugin.getPlayerWarps(true).forEach(warp -> {
                    WPlayer warpPlayer = warp.getWarpPlayer();
                    if (warpPlayer == null) {
                        MessageSender.debug("Warp rent has stopped for " + warp.getWarpName() + " due to player or name being invalid.");
                        return;
                    }
                    double price = warp.getWarpRent().getPrice();
                    if (price <= 0) { return; }
                    try {
                        if (EconomyHook.permission.playerHas((String)null, warpPlayer.getName(), "pw.admin.rent")) {
                            MessageSender.debug("Warp rent has stopped for " + warp.getWarpName() + " due to player having a bypass permission.");
                            return;
                        }
                    } catch (Throwable ignored) {}
                    WRent warpRent = warp.getWarpRent();
                    MessageSender.debug("Checking rent for " + warp.getWarpName());

                    Date newRent = new Date(warpRent.getWarpNewRent());
                    Date date = new Date();
                    // Hours are truncated toward zero; for example, 90 minutes left gives 1. The
                    // value turns negative once the due time has passed.
                    int hours = (int) TimeUnit.MILLISECONDS.toHours(newRent.getTime() - date.getTime());
                    MessageSender.debug(warpRent.getWarpLastRent() + " - last rent date");
                    MessageSender.debug(newRent + " - new rent date");
                    MessageSender.debug(hours + " - reminder hours");

                    Player player = warpPlayer.getPlayer();
                    // Reminders go only to online owners whose hour count is in time-reminding.
                    // Because of truncation, a value of 24 matches from 24 to just under 25 hours
                    // left, on each run in that span.
                    if (player != null && rentTime.contains(hours)) {
                        MessageSender.sendMessage(player, ConfigUtils.getMessage(ConfigUtils.getLang(player), "lang.rent-reminder")
                                .replace("%warp_display%", warp.getWarpDisplayName())
                                .replace("%warp%", warp.getWarpName())
                                .replace("%time%", MessageSender.formatTime(newRent.getTime() - date.getTime(), false)));
                    }
                    // Rent is due once the current time reaches the due time.
                    if (!date.before(newRent)) {
                        MessageSender.debug("Rent is needed...");
                        // The balance is fetched through MessageSender.callAsync and handled in
                        // its callback. A listener that cancels the rent event skips that outcome,
                        // and the warp is checked again on the next run.
                        MessageSender.callAsync(() -> EconomyHook.economy.getBalance(warpPlayer.getOfflinePlayer()), balance -> {
                            if (balance < price) {
                                PlayerWarpRentEvent event = new PlayerWarpRentEvent(warp, WarpRentType.ERROR, price);
                                Bukkit.getPluginManager().callEvent(event);
                                if (event.isCancelled()) return;
                                MessageSender.debug("Rent could not be paid!");
                                MessageSender.debug("Removing warp due to no rent");
                                // we should remove the warp
                                warp.removeWarp(false, Bukkit.getConsoleSender());
                                event.getRentType().sendMessage(warpPlayer, warp,
                                        ConfigUtils.getLang(warpPlayer.getUUID()));
                                event.postEvent();
                            } else {
                                PlayerWarpRentEvent event = new PlayerWarpRentEvent(warp, WarpRentType.SUCCESS, price);
                                Bukkit.getPluginManager().callEvent(event);
                                if (event.isCancelled()) return;
                                MessageSender.debug("Rent has been paid!");
                                // charge rent
                                Bukkit.getScheduler().runTask(plugin.getPlugin(), () -> EconomyHook.economy.withdrawPlayer(warpPlayer.getOfflinePlayer(), price));
                                event.getRentType().sendMessage(warpPlayer, warp,
                                        ConfigUtils.getLang(warpPlayer.getUUID()));
                                // The new last rent is the payment time, not the old due time, so
                                // a late charge moves the next due time later by the same delay.
                                warpRent.setWarpLastRent(new Date().getTime());
                                event.postEvent();
                            }
                        });
                    }
                });
            }, 0, 30000);
        }
    }
}
