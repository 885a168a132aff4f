/*
 * Keeps one warp's player ratings both in memory and in the playerwarps_rates table. The
 * constructor loads every row for the warp's id into a map keyed by rater UUID, then derives the
 * sum and a one-decimal average. setWarpRate changes a rating: it recomputes both figures,
 * rewrites that player's row, pushes the warp to the MySQL database when a server name is set, and
 * updates map markers. The nested entry type holds a single rating and builds the GUI icon used to
 * show or delete it.
 */
package com.obsavex.playerwarps.warp;

import com.obsavex.playerwarps.api.expansion.WMapAddon;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WRate;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.gui.GuiHelper;
import com.obsavex.playerwarps.gui.ItemBuilder;
import com.obsavex.playerwarps.placeholder.PlaceholderBuilder;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.utils.color.ColorUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;

public class WarpRateImpl extends WRate {

    /**
     * Its id keys every row this class reads or writes in playerwarps_rates and playerwarps_warps.
     */
    private final PlayerWarp warpRef;
    /**
     * One entry per rater; a later row or call for the same UUID replaces the earlier one.
     */
    private final HashMap<UUID, RateEntry> ratesByPlayer = new HashMap<>();
    /**
     * Sum of all rating values, always rebuilt from the map rather than adjusted in place.
     */
    private int totalRates;
    /**
     * Stays 0.0 until at least one rating exists, because the constructor returns before dividing.
     */
    private double rateAverage;
    /**
     * Persisted as one comma-and-space joined string in the earned_rate_rewards column.
     */
    private List<String> earnedRateRewards;
    private final PlayerWarpsImpl manager;

    public WarpRateImpl(PlayerWarp warpRef, List<String> earnedRateRewards) {
        this.manager = PlayerWarpsImpl.getInstance();
        this.warpRef = warpRef;
        this.earnedRateRewards = earnedRateRewards;
        // If a uuid column is not a valid UUID, UUID.fromString throws, the catch ends the loop,
        // and only the rows read so far are kept.
        try (PreparedStatement statement = this.manager
                    .getConnection().prepareStatement("SELECT * FROM playerwarps_rates WHERE warp_id = ?")) {
            statement.setLong(1, this.warpRef.getID());
            ResultSet rs = statement.executeQuery();
            while (rs.next()) {
                UUID rater = UUID.fromString(rs.getString("uuid"));
                this.ratesByPlayer.put(rater, new WarpRateEntry(rater,
                        rs.getInt("rate"), rs.getString("description")));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The sum comes from the map, so a duplicate UUID row counts once (last one read).
        this.ratesByPlayer.values().forEach(warpRate -> this.totalRates += warpRate.getRate());
        int amount = this.ratesByPlayer.size();
        // if nobody rated yet
        if (this.totalRates == 0 && amount == 0) return;
        // CEILING at one decimal rounds up: ratings 4, 4 and 5 give 13/3 = 4.333…, stored as 4.4;
        // ratings 4 and 5 give exactly 4.5.
        this.rateAverage = BigDecimal.valueOf(this.totalRates)
                .divide(BigDecimal.valueOf(amount), 1, RoundingMode.CEILING).doubleValue();
    }

    @Override
    public double getRateAverage() {
        return this.rateAverage;
    }

    @Override
    public int getTotalRates() {
        return this.totalRates;
    }

    @Override
    public int getPlayersRatedAmount() {
        // Number of distinct raters, not the sum of their ratings.
        return this.ratesByPlayer.size();
    }

    @Override
    public void setWarpRate(UUID player, int amount, String description) {
        // Reset because the total is summed again below from the whole updated map.
        this.totalRates = 0;
        // An amount of 0 withdraws the player's rating instead of storing a zero rating.
        if (amount == 0) {
            this.ratesByPlayer.remove(player);
        }
        if (amount != 0) {
            this.ratesByPlayer.put(player, new WarpRateEntry(player, amount, description));
        }
        this.ratesByPlayer.values().forEach(warpRate -> this.totalRates += warpRate.getRate());
        int rates = this.ratesByPlayer.size();
        // With the last rating removed, the average returns to 0, matching a never-rated warp.
        if (this.totalRates == 0 && rates == 0) this.rateAverage = 0;
        if (this.totalRates != 0 && rates != 0) {
            this.rateAverage = BigDecimal.valueOf(this.totalRates)
                    .divide(BigDecimal.valueOf(rates), 1, RoundingMode.CEILING).doubleValue();
        }
        // Runs only after the in-memory total and average are updated.
        this.manager.sortWarps();
        try {
            Connection connection = this.manager.getConnection();

            // Deleting first keeps one row per warp and player; when amount is 0, this delete
            // alone removes the rating.
            try (PreparedStatement removeRate = connection.prepareStatement("DELETE FROM playerwarps_rates WHERE warp_id = ? AND uuid = ?")) {
                removeRate.setLong(1, this.warpRef.getID());
                removeRate.setString(2, String.valueOf(player));
                removeRate.executeUpdate();
            }

            if (amount != 0) {
                try (PreparedStatement statement = connection.prepareStatement("INSERT INTO playerwarps_rates" +
                        "(warp_id, uuid, rate, description) VALUES (?, ?, ?, ?)")) {
                statement.setLong(1, this.warpRef.getID());
                statement.setString(2, String.valueOf(player));
                statement.setInt(3, amount);
                statement.setString(4, description);
                statement.executeUpdate();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Only a MySQL setup with a non-empty server name re-saves the whole warp.
        if (PlayerWarpsImpl.mysqlEnabled.get() && !this.manager.getDatabase().serverName.isEmpty()) {
            this.manager.getDatabase().saveWarp(this.warpRef, false);
        }

        // While the manager is still loading, map addons are not told about the change.
        if (!this.manager.loaded) return;
        this.manager.getExpansionRegistry().executeExpansionAction(WMapAddon.class, map ->
                map.updateMarker(this.warpRef));
    }

    @Override
    public String getRateStars() {
        // The loop runs while the count is below the average, so a fractional average rounds up:
        // 3.2 yields 4 filled stars.
        StringBuilder builder = new StringBuilder();
        int starAmount = 0;
        while (starAmount < this.getRateAverage()) {
            builder.append(ConfigUtils.getMessage(ConfigUtils.getDefaultLang(),"pwarp.icon.rates-stars"));
            starAmount++;
        }
        // Empty stars pad up to settings.rate.max-rates: with max 5 and 4 filled stars, 1 empty
        // star is added; none are added once filled stars reach the max.
        int maxRates = ConfigUtils.getConfig().getInt("settings.rate.max-rates");
        for (int i = 0; i < maxRates - starAmount; i++) {
            builder.append(ConfigUtils.getMessage(ConfigUtils.getDefaultLang(), "pwarp.icon.empty-rates-stars"));
        }
        return builder.toString();
    }

    @Override
    public HashMap<UUID, RateEntry> getRates() {
        // Returns the backing map itself; the total and average are recomputed only by
        // setWarpRate.
        return this.ratesByPlayer;
    }


    @Override
    public List<String> getEarnedRateRewards() {
        return this.earnedRateRewards;
    }

    @Override
    public void setEarnedRateRewards(List<String> rewards) {
        // A null list is written as SQL NULL; otherwise ["a", "b"] is stored as "a, b".
        this.earnedRateRewards = rewards;
        try {
            Connection connection = this.manager.getConnection();

            PreparedStatement statement = connection.prepareStatement("UPDATE playerwarps_warps SET earned_rate_rewards = ? WHERE id = ?");
            statement.setString(1, this.earnedRateRewards == null ? null :
                    String.join(", ", this.earnedRateRewards));
            statement.setLong(2, this.warpRef.getID());
            statement.executeUpdate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * One immutable rating; every field is set once in the constructor.
     */
    public static class WarpRateEntry extends RateEntry implements ItemBuilder {

        private final UUID raterUuid;
        private final int ratePoints;
        private final String rateDescription;

        public WarpRateEntry(UUID raterUuid, int ratePoints, String rateDescription) {
            this.raterUuid = raterUuid;
            this.ratePoints = ratePoints;
            this.rateDescription = rateDescription;
        }

        @Override
        public int getRate() {
            return this.ratePoints;
        }

        @Override
        public UUID getRater() {
            return this.raterUuid;
        }

        @Override
        public String getDescription() {
            return this.rateDescription;
        }

        public ItemStack createDeleteRateIcon(WPlayer viewer, GuiHelper helper) {
            // The [delrate] line shows the delete hint only to holders of pw.admin.rate or to the
            // rater; everyone else sees the del-not-rate text.
            List<String> placeholders = Arrays.asList("[delrate]");
            List<String> value = Arrays.asList(
                    viewer.getPlayer().hasPermission("pw.admin.rate") || this.getRater().equals(viewer.getUUID()) ?
                            ConfigUtils.getMessage(helper.getConfig(), "icon.del-rate") :
                            ConfigUtils.getMessage(helper.getConfig(), "icon.del-not-rate"));
            // getName can be null for a player the server has never seen, so a configured fallback
            // name is used below.
            OfflinePlayer rater = Bukkit.getOfflinePlayer(this.raterUuid);
            String raterName = rater.getName();
            return createConfiguredItem(
                    helper.getConfig().getConfigurationSection("icon"),
                    null, null,
                    line -> helper.replacePlaceholderLists(line.stream().map(
                            placeholder -> {
                                // Each icon line gets [rate] and [rater] substituted, is parsed
                                // for the rater's placeholders, and is then colorized.
                                String result = ColorUtils.colorize(new PlaceholderBuilder().parse(rater,
                                    placeholder.replace("[rate]", String.valueOf(this.ratePoints))
                                            .replace("[rater]", raterName == null
                                                    ? ConfigUtils.getMessage(ConfigUtils.getDefaultLang(), "n/a.no-user")
                                                    : raterName)));
                                // [desc] is filled after colorizing, so the description text
                                // itself is not passed through ColorUtils here; a null description
                                // becomes an empty string.
                                return result.replace("[desc]",
                                        MessageSender.formatDescription(this.rateDescription == null ? "" : this.rateDescription,
                                                ConfigUtils.getConfig().getConfigurationSection("settings.rate"),
                                                result));
                            }
                    ).collect(Collectors.toList()), placeholders, value),
                    () -> rater);
        }
    }
}
