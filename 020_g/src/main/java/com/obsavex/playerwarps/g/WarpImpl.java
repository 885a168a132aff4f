/*
 * Holds one player warp's state in memory and keeps it in step with the playerwarps_warps table.
 * The constructor loads a row by id, builds the location, rating, icon, rent and visit helpers,
 * and counts favourites from playerwarps_players. Most setters follow one order: update the field,
 * write one column, and then, when the e_3 flag is set and plugin.n().d is non-empty, hand the
 * warp to plugin.n().b(this, false). Setters that change what a map shows also refresh the
 * WMapAddon marker when plugin.l is true. purge runs configured commands for inactive owners or
 * old warps. removeWarp clears the sign, the sponsor slot, the database rows and the player lists
 * inside scheduled tasks.
 */
package com.obsavex.playerwarps.g;

import com.obsavex.playerwarps.api.events.update.WarpCategoryUpdateEvent;
import com.obsavex.playerwarps.api.events.warp.PlayerWarpRemoveEvent;
import com.obsavex.playerwarps.api.expansion.WMapAddon;
import com.obsavex.playerwarps.api.player.WBanned;
import com.obsavex.playerwarps.api.player.WPayer;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WCategory;
import com.obsavex.playerwarps.api.warp.WIcon;
import com.obsavex.playerwarps.api.warp.WLocation;
import com.obsavex.playerwarps.api.warp.WRate;
import com.obsavex.playerwarps.api.warp.WRent;
import com.obsavex.playerwarps.api.warp.WSponsor;
import com.obsavex.playerwarps.api.warp.WVisit;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpType;
import com.obsavex.playerwarps.j.b_2;
import com.obsavex.playerwarps.utils.c_2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class WarpImpl extends Warp {

    /**
     * Row key in playerwarps_warps; the constructor, setWarpDate and setWarpName address the row
     * by it, and the other setters match on name.
     */
    private final long id;
    /**
     * Stored with spaces replaced by plugin.l(); getWarpDisplayName turns that token back into
     * spaces, and getWarpName strips colour codes instead.
     */
    private String name;
    private UUID uuid;
    private String description;
    private WLocation location;
    private WRate rate;
    private List<WCategory> categories = new ArrayList<>();
    private WIcon icon;
    private WRent rent;
    private WVisit visit;
    /**
     * -1 until a date is loaded; purge skips the age check while it is zero or below.
     */
    private long date = -1;
    private WarpType type;
    /**
     * Null means the warp has no fixed cost, so getTeleportPrice falls back to category, rank or
     * config pricing.
     */
    private Double cost;
    /**
     * Rank-based price for the player in cachedTeleportPriceFor, already reduced by the percentage
     * cut; a scheduled task resets it to null.
     */
    private Double cachedTeleportPrice;
    private UUID cachedTeleportPriceFor;
    /**
     * Only filled from the database when settings.teleport.economy.pay-once is true; otherwise it
     * starts empty.
     */
    private List<WPayer> paid = new ArrayList<>();
    private List<WBanned> banned;
    private List<UUID> whitelisted;
    private boolean whitelistEnabled;
    private boolean locked;
    private String password;
    private WSponsor sponsor;
    private long randomSort;
    /**
     * Computed once in the constructor and then changed only in memory through
     * updateFavoriteCount.
     */
    private int favoriteCount;

    private final com.obsavex.playerwarps.m.g plugin;

    /**
     * An exception anywhere in loading is printed and the remaining columns stay unset; if the
     * location was never built, the constructor returns before rate, icon, rent and visit are
     * created and before setLocationSafe runs.
     */
    public WarpImpl(long id) {
        this.plugin = com.obsavex.playerwarps.m.g.o();
        this.id = id;
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyy HH:mm:ss");
        List<String> earnedRateRewards = new ArrayList<>();

        try {
            Connection connection = this.plugin.d();
            PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM playerwarps_warps WHERE id = ?");
            preparedStatement.setLong(1, this.id);
            ResultSet resultSet = preparedStatement.executeQuery();
            // With the id condition at most one row is expected, and a later row would overwrite
            // the fields of an earlier one.
            while (resultSet.next()) {
                this.name = resultSet.getString("name");
                this.uuid = resultSet.getString("uuid") == null ? null : UUID.fromString(resultSet.getString("uuid"));
                this.description = resultSet.getString("description");
                // The comma list of category names is resolved through plugin.getWarpCategory, and
                // names with no matching category are dropped.
                com.obsavex.playerwarps.utils.f.f(resultSet.getString("category")).stream()
                        .map(this.plugin::getWarpCategory)
                        .filter(Objects::nonNull)
                        .forEach(category -> this.categories.add(category));
                this.type = WarpType.valueOf(resultSet.getString("type"));
                // The server column is read only when the e_3 flag is set; otherwise the location
                // gets null for it.
                this.location = new h(this, com.obsavex.playerwarps.m.g.e_3.get() ? resultSet.getString("server") : null, resultSet.getString("world"), resultSet.getDouble("x"),
                        resultSet.getDouble("y"), resultSet.getDouble("z"), resultSet.getFloat("yaw"), resultSet.getFloat("pitch"));
                try {
                    // The date column is first parsed as dd/MM/yyy HH:mm:ss; when that works,
                    // setWarpDate writes it back as epoch millis, so the next load falls through
                    // to the plain long read.
                    setWarpDate(format.parse(resultSet.getString("date")).getTime());
                } catch (Throwable err) {
                    this.date = resultSet.getLong("date");
                }
                // Any non-null value means locked, which matches setWarpLocked writing "true" or
                // null.
                this.locked = resultSet.getString("locked") != null;
                this.password = resultSet.getString("password");
                String costString = resultSet.getString("cost");
                this.cost = costString == null ? null : Double.parseDouble(costString);

                if (c_2.c().getBoolean("settings.teleport.economy.pay-once")) {
                    if(resultSet.getString("paid") != null) {
                        // Each comma-separated entry becomes one payer object; setPaid writes
                        // entries as payer:time, joined with commas.
                        Arrays.stream(resultSet.getString("paid").split(",")).forEach(payers -> {
                            this.paid.add(new com.obsavex.playerwarps.k.e(payers, this));
                        });
                    }
                }

                // Entries for which k.c.b returns null are dropped. The callback removes the given
                // entry from this.banned and saves the shorter list through setBanned.
                this.banned = com.obsavex.playerwarps.utils.f.f(resultSet.getString("banned"))
                        .stream()
                        .map(w -> com.obsavex.playerwarps.k.c.b(w, b -> {
                            this.banned.remove(b);
                            setBanned(this.banned);
                        }))
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList());
                // Every entry must parse as a UUID; a malformed one throws and ends loading for
                // the rest of the row.
                this.whitelisted = com.obsavex.playerwarps.utils.f.f(resultSet.getString("whitelisted"))
                        .stream()
                        .map(UUID::fromString)
                        .collect(Collectors.toList());
                this.whitelistEnabled = resultSet.getBoolean("whitelist_enabled");
                this.sponsor = resultSet.getString("sponsor") == null ? null : new b(resultSet.getString("sponsor"), this);
                this.randomSort = resultSet.getLong("random_sort");
                earnedRateRewards = com.obsavex.playerwarps.utils.f.f(resultSet.getString("earned_rate_rewards"));
            }
            resultSet.close();
            preparedStatement.close();
            // Counts player rows whose favourite_warps list holds the id. updateFavoriteCount
            // adjusts the count in memory afterwards.
            preparedStatement = connection.prepareStatement("SELECT favourite_warps FROM playerwarps_players WHERE favourite_warps LIKE ?");
            // LIKE matches substrings, so id 5 also matches a row holding "15, 25". The exact list
            // check below then rejects that row, and only rows whose parsed list holds "5" are
            // counted.
            preparedStatement.setString(1, "%" + this.id + "%");
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                if (com.obsavex.playerwarps.utils.f.f(resultSet.getString(1)).contains(String.valueOf(this.id))) this.favoriteCount++;
            }
            resultSet.close();
            preparedStatement.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a location the helper objects are not built, so later getters for rate, icon,
        // rent and visit return null for this warp.
        if(this.location == null) return;
        // The earned rate rewards read from the row are handed to the rating helper here, after
        // loading has finished.
        this.rate = new e(this, earnedRateRewards);
        this.icon = new f(this);
        this.rent = new g(this);
        this.visit = new c(this);
        this.location.setLocationSafe();
    }

    @Override
    public long getID() {
        return this.id;
    }

    @Override
    public String getWarpDisplayName() {
        // Reverses the replacement setWarpName makes, so a name saved as "My<token>Shop" shows as
        // "My Shop".
        return this.name.replace(this.plugin.l(), " ");
    }

    @Override
    public String getWarpName() {
        return ChatColor.stripColor(this.name);
    }

    @Override
    public UUID getUUID() {
        return this.uuid;
    }

    @Override
    public WPlayer getWarpPlayer() {
        // Looked up from the plugin on each call, not cached on the warp.
        return this.uuid == null ? null : this.plugin.getWarpPlayer(this.uuid);
    }

    /**
     * With the permission the result is true. Without it, an ownerless warp gives false, a
     * non-player sender such as the console gives true, and a player gives true only when their
     * UUID matches the owner. When the sender has the permission and the owner is null, the second
     * part stops at hasPermission, so uuid.equals is never reached.
     */
    @Override
    public boolean isWarpOwner(CommandSender commandSender, String permission) {
        return (this.uuid != null || commandSender.hasPermission(permission)) && (commandSender.hasPermission(permission)
                || !(commandSender instanceof Player) || this.uuid.equals(((Player) commandSender).getUniqueId()));
    }

    @Override
    public WLocation getWarpLocation() {
        return this.location;
    }

    @Override
    public String getWarpDescription(boolean def) {
        // The fallback text is looked up with the owner's UUID, and the default is returned only
        // when def is true; with def false a missing description comes back as null.
        if (this.description == null && def)
            return com.obsavex.playerwarps.utils.b.b.b(c_2.b(c_2.b(this.uuid), "lang.errors.desc-no-desc-gui"));
        return this.description;
    }

    @Override
    public List<WCategory> getWarpCategory() {
        // Returns the live list, so callers that change it change the warp without saving the
        // category column.
        return this.categories;
    }

    @Override
    public WRent getWarpRent() {
        return this.rent;
    }

    @Override
    public WVisit getWarpVisit() {
        return this.visit;
    }

    @Override
    public WRate getWarpRate() {
        return this.rate;
    }

    @Override
    public WIcon getWarpIcon() {
        return this.icon;
    }

    @Override
    public long getWarpDate() {
        return this.date;
    }

    @Override
    public WarpType getWarpType() {
        return this.type;
    }

    @Override
    public Double getWarpCost() {
        return this.cost;
    }

    @Override
    public List<WPayer> getPaid() {
        return this.paid;
    }

    @Override
    public List<WBanned> getBanned() {
        return this.banned;
    }

    @Override
    public List<UUID> getWhitelisted() {
        return this.whitelisted;
    }

    @Override
    public boolean isWhitelistEnabled() {
        return this.whitelistEnabled;
    }

    @Override
    public WSponsor getSponsorWarp() {
        return this.sponsor;
    }

    @Override
    public String getWarpPassword() {
        return this.password;
    }

    @Override
    public boolean isWarpLocked() {
        return this.locked;
    }

    @Override
    public long getRandomSort() {
        return this.randomSort;
    }

    @Override
    public long getFavoriteCount() {
        return this.favoriteCount;
    }

    /**
     * Changes the value in memory only; nothing is written to the database.
     */
    @Override
    public void setRandomSort(long randomSort) {
        this.randomSort = randomSort;
    }

    /**
     * Keyed by id; after the write it calls plugin.j() and then the sync step.
     */
    @Override
    public void setWarpDate(long date) {
        this.date = date;

        try {
            PreparedStatement preparedStatement = this.plugin.d().prepareStatement("UPDATE playerwarps_warps SET date = ? WHERE id = ?");
            preparedStatement.setLong(1, date);
            preparedStatement.setLong(2, this.id);
            preparedStatement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.plugin.j();

        if (com.obsavex.playerwarps.m.g.e_3.get()) {
            if (!this.plugin.n().d.isEmpty())
                this.plugin.n().b(this, false);
        }
    }

    @Override
    public void setWarpName(String name) {
        // Spaces are swapped before anything else, so the sign text, the database value and the
        // map marker all see the stored form.
        this.name = name.replace(" ", this.plugin.l());
        Location place = this.location.getLocation();
        // Sign rewriting happens only for SIGN warps with a resolved location, and the work is
        // handed to plugin.h().d().c along with that location.
        if (this.type == WarpType.SIGN && place != null) {
            this.plugin.h().d().c(place, task -> {
                BlockState sign = place.getBlock().getState();
                if (!(sign instanceof Sign))
                    return;
                Sign s = (Sign) sign;
                // Only the first template line holding %warp% or %warp_display% is rewritten. With
                // templates ["[Warp]", "%warp%"], line index 1 becomes the new name and the other
                // sign lines stay as they are.
                String line = com.obsavex.playerwarps.o.b.d.j.h
                        .stream()
                        .filter(l -> l.contains("%warp%") || l.contains("%warp_display%"))
                        .findFirst()
                        .orElse(null);
                if (line == null)
                    return;
                int index = com.obsavex.playerwarps.o.b.d.j.h.indexOf(line);
                s.setLine(index, com.obsavex.playerwarps.o.b.d.j.h.get(index).replace("%warp_display%", getWarpDisplayName()).replace("%warp%", getWarpName()));
                s.update();
            });
        }

        try {
            // Updated by id, so the name-keyed setters called afterwards find the row under the
            // new name.
            PreparedStatement preparedStatement = this.plugin.d().prepareStatement("UPDATE playerwarps_warps SET name = ? WHERE id = ?");
            preparedStatement.setString(1, this.name);
            preparedStatement.setLong(2, this.id);
            preparedStatement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.plugin.j();

        if (com.obsavex.playerwarps.m.g.e_3.get()) {
            if (!this.plugin.n().d.isEmpty())
                this.plugin.n().b(this, false);
        }

        if (!this.plugin.l) return;

        this.plugin.getExpansionRegistry().executeExpansionAction(WMapAddon.class,
                wMapAddon -> wMapAddon.updateMarker(this));
    }

    @Override
    public void setWarpPlayer(WPlayer player) {
        // A null player clears the owner, and the column is then written as SQL NULL.
        this.uuid = player == null ? null : player.getUUID();

        try {
            PreparedStatement preparedStatement = this.plugin.d().prepareStatement("UPDATE playerwarps_warps SET uuid = ? WHERE name = ?");
            preparedStatement.setString(1, this.uuid == null ? null : String.valueOf(this.uuid));
            // The row is matched on the current name, so this update depends on name still
            // matching the stored row.
            preparedStatement.setString(2, this.name);
            preparedStatement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.plugin.j();

        if (com.obsavex.playerwarps.m.g.e_3.get()) {
            if (!this.plugin.n().d.isEmpty())
                this.plugin.n().b(this, false);
        }

        if (!this.plugin.l) return;

        this.plugin.getExpansionRegistry().executeExpansionAction(WMapAddon.class,
                wMapAddon -> wMapAddon.updateMarker(this));
    }

    /**
     * Unlike setWarpName and setWarpPlayer, this setter does not call plugin.j().
     */
    @Override
    public void setWarpDescription(String description) {
        this.description = description;

        try {
            PreparedStatement preparedStatement = this.plugin.d().prepareStatement("UPDATE playerwarps_warps SET description = ? WHERE name = ?");
            preparedStatement.setString(1, description);
            preparedStatement.setString(2, this.name);
            preparedStatement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (com.obsavex.playerwarps.m.g.e_3.get()) {
            if (!this.plugin.n().d.isEmpty())
                this.plugin.n().b(this, false);
        }

        if (!this.plugin.l) return;

        this.plugin.getExpansionRegistry().executeExpansionAction(WMapAddon.class,
                wMapAddon -> wMapAddon.updateMarker(this));
    }

    @Override
    public void setWarpCategory(List<WCategory> categories) {
        // Listeners can cancel the change; a cancelled event leaves the field, the database and
        // the marker unchanged.
        WarpCategoryUpdateEvent event = new WarpCategoryUpdateEvent(categories, this);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled())
            return;
        // The given list is kept as it is, not copied, so later changes to it show up on the warp.
        this.categories = categories;

        try {
            PreparedStatement preparedStatement = this.plugin.d().prepareStatement("UPDATE playerwarps_warps SET category = ? WHERE name = ?");
            // Names are stored joined with ", ", the form the constructor splits back into
            // category names.
            preparedStatement.setString(1, categories.stream().map(WCategory::getName).collect(Collectors.joining(", ")));
            preparedStatement.setString(2, this.name);
            preparedStatement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (com.obsavex.playerwarps.m.g.e_3.get()) {
            if (!this.plugin.n().d.isEmpty())
                this.plugin.n().b(this, false);
        }

        if (!this.plugin.l) return;

        this.plugin.getExpansionRegistry().executeExpansionAction(WMapAddon.class,
                wMapAddon -> wMapAddon.updateMarker(this));
    }

    /**
     * A fixed cost always wins; otherwise the price comes from the category price, the config
     * teleport price, or a rank price, with the percentage cut applied last.
     */
    @Override
    public double getTeleportPrice(WPlayer player) {
        Function<Double, Double> addPercentageCut = amount -> {
            double percentage = c_2.c().getInt("settings.teleport.economy.percentage-cut");
            // -1 turns the cut off. With a cut of 10 and an amount of 200, the result is 200 -
            // 10*200/100 = 180.
            return percentage == -1 ? amount : amount - (percentage * amount / 100);
        };

        if (this.cost != null)
            return addPercentageCut.apply(this.cost);
        UUID playerId = player == null ? null : player.getUUID();
        if (this.cachedTeleportPrice != null && Objects.equals(this.cachedTeleportPriceFor, playerId))
            return this.cachedTeleportPrice;
        // j.b returns -1 when the categories give no price, and then the config teleport-price is
        // used.
        double niPrice = j.b(this.categories);
        double tpPrice = niPrice != -1 ? niPrice : c_2.c().getDouble("settings.teleport.economy.teleport-price");
        // Rank prices are tried only when all three checks on j.b.c pass; otherwise the cache is
        // not filled.
        if (com.obsavex.playerwarps.j.b.c.d() && com.obsavex.playerwarps.j.b.c.e() && com.obsavex.playerwarps.j.b.c.e.hasGroupSupport()) {
            try {
                // The first group in teleport-ranks-price that the player belongs to sets the
                // price, and tpPrice is used if none matches. Any error here, including a null
                // player, is swallowed and leaves the cache as it was.
                this.cachedTeleportPrice = addPercentageCut.apply(c_2.c()
                        .getConfigurationSection("settings.teleport.economy.teleport-ranks-price")
                        .getKeys(false)
                        .stream()
                        .filter(group -> com.obsavex.playerwarps.j.b.c.e.playerInGroup((String) null, player.getName(), group))
                        .findFirst()
                        .map(g -> c_2.c().getDouble("settings.teleport.economy.teleport-ranks-price." + g))
                        .orElse(tpPrice));
                this.cachedTeleportPriceFor = playerId;
            } catch (Throwable ignored) {
            }
        }
        // Every call schedules another reset of the cache, with a delay of 3 * 20. The cache lives
        // on the warp and is only returned to the player whose rank price filled it.
        this.plugin.h().d().c(task -> this.cachedTeleportPrice = null, 3 * 20);
        // With nothing cached for this player, the price is recomputed from tpPrice on each call.
        return this.cachedTeleportPrice == null || !Objects.equals(this.cachedTeleportPriceFor, playerId) ? addPercentageCut.apply(tpPrice) : this.cachedTeleportPrice;
    }

    @Override
    public void setWarpCost(Double price) {
        this.cost = price;

        try {
            PreparedStatement preparedStatement = this.plugin.d().prepareStatement("UPDATE playerwarps_warps SET cost = ? WHERE name = ?");
            preparedStatement.setString(1, this.cost == null ? null : String.valueOf(this.cost));
            preparedStatement.setString(2, this.name);
            preparedStatement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (com.obsavex.playerwarps.m.g.e_3.get()) {
            if (!this.plugin.n().d.isEmpty())
                this.plugin.n().b(this, false);
        }

        if (!this.plugin.l) return;

        this.plugin.getExpansionRegistry().executeExpansionAction(WMapAddon.class,
                wMapAddon -> wMapAddon.updateMarker(this));
    }

    /**
     * Entries are written as payer:time joined with commas, and the trailing comma is cut off, so
     * two payers become "A:1,B:2". An empty list is stored as NULL.
     */
    @Override
    public void setPaid(List<WPayer> paid) {
        this.paid = paid;
        StringBuilder stringBuilder = new StringBuilder();
        for (WPayer payer : this.paid)
            stringBuilder.append(payer.getPayer()).append(":").append(payer.getTime()).append(",");
        try {
            PreparedStatement preparedStatement = this.plugin.d().prepareStatement("UPDATE playerwarps_warps SET paid = ? WHERE name = ?");
            preparedStatement.setString(1, stringBuilder.length() == 0 ? null : stringBuilder.substring(0, stringBuilder.toString().length() - 1));
            preparedStatement.setString(2, this.name);
            preparedStatement.executeUpdate();
        } catch (Exception e) {
            // A NullPointerException returns early, so the sync step is skipped in that case.
            if (e instanceof NullPointerException)
                return;
            e.printStackTrace();
        }

        if (com.obsavex.playerwarps.m.g.e_3.get()) {
            if (!this.plugin.n().d.isEmpty())
                this.plugin.n().b(this, false);
        }
    }

    @Override
    public void setBanned(List<WBanned> players) {
        this.banned = players;

        try {
            PreparedStatement preparedStatement = this.plugin.d().prepareStatement("UPDATE playerwarps_warps SET banned = ? WHERE name = ?");
            // Each entry is written through its toString, joined with ", ", which the constructor
            // reads back through k.c.b; an empty list becomes NULL.
            preparedStatement.setString(1, players.isEmpty() ? null : players.stream().map(Object::toString).collect(Collectors.joining(", ")));
            preparedStatement.setString(2, this.name);
            preparedStatement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (com.obsavex.playerwarps.m.g.e_3.get()) {
            if (!this.plugin.n().d.isEmpty())
                this.plugin.n().b(this, false);
        }
    }

    @Override
    public void setWhitelisted(List<UUID> players) {
        this.whitelisted = players;

        try {
            PreparedStatement preparedStatement = this.plugin.d().prepareStatement("UPDATE playerwarps_warps SET whitelisted = ? WHERE name = ?");
            // UUIDs are joined with ", " to match the constructor's UUID.fromString parsing; an
            // empty list is stored as NULL.
            preparedStatement.setString(1, this.whitelisted.isEmpty() ? null : this.whitelisted.stream().map(String::valueOf).collect(Collectors.joining(", ")));
            preparedStatement.setString(2, this.name);
            preparedStatement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (com.obsavex.playerwarps.m.g.e_3.get()) {
            if (!this.plugin.n().d.isEmpty())
                this.plugin.n().b(this, false);
        }
    }

    @Override
    public void setWhitelistEnabled(boolean enabled) {
        this.whitelistEnabled = enabled;

        try {
            PreparedStatement preparedStatement = this.plugin.d().prepareStatement("UPDATE playerwarps_warps SET whitelist_enabled = ? WHERE name = ?");
            preparedStatement.setBoolean(1, this.whitelistEnabled);
            preparedStatement.setString(2, this.name);
            preparedStatement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (com.obsavex.playerwarps.m.g.e_3.get()) {
            if (!this.plugin.n().d.isEmpty())
                this.plugin.n().b(this, false);
        }

    }

    /**
     * Returns false when the slot id is already held by any warp, when c_3 holds null, or when the
     * e_3 scan finds the id on another row; otherwise it returns true, even if the database write
     * fails.
     */
    @Override
    public boolean setSponsorWarp(String id, long expire) {
        if (com.obsavex.playerwarps.m.g.o().getSponsorWarp(id) != null)
            return false;
        int secondCooldown = c_2.c().getInt("settings.sponsor.sponsor-cooldown");
        WPlayer warpPlayer = this.getWarpPlayer();
        // The cooldown applies only when clearing (id null) with a cooldown other than -1 and a
        // known owner. It is skipped if the owner has pw.cooldown.sponsor, and it is applied
        // whenever j.b.c.e is null. A cooldown of 3600 gives now + 3,600,000 ms.
        if (id == null
                && secondCooldown != -1
                && warpPlayer != null
                && (com.obsavex.playerwarps.j.b.c.e == null || !com.obsavex.playerwarps.j.b.c.e.has((String) null, warpPlayer.getName(), "pw.cooldown.sponsor")))
            warpPlayer.setSponsorCooldown(new Date().getTime() + secondCooldown * 1000L, true);

        // The current sponsor's c() runs before the c_3 check, so it also happens on calls that
        // later return false.
        if (id == null)
            ((b) this.sponsor).c();

        try {
            if (com.obsavex.playerwarps.m.g.c_3.get() == null)
                return false;
            Connection connection = this.plugin.d();
            if (com.obsavex.playerwarps.m.g.e_3.get()) {
                // another server may already hold this sponsor slot
                PreparedStatement stateSponsor = connection.prepareStatement("SELECT sponsor FROM playerwarps_warps WHERE sponsor IS NOT NULL");
                ResultSet resultSet = stateSponsor.executeQuery();
                String sponsor;
                while (resultSet.next()) {
                    // When clearing, the scan stops at once, because no slot id has to be checked.
                    if (id == null)
                        break;
                    if ((sponsor = resultSet.getString("sponsor")) == null)
                        continue;
                    String[] after = sponsor.split(",");
                    // Only the first comma field, the slot id, is compared.
                    if (after[0].equals(id)) return false;
                }
            }

            long timeSet = System.currentTimeMillis();
            // The sponsor object is built from "id,expire,timeSet", and the column is written from
            // its getID() and getTime() plus the same timeSet.
            this.sponsor = id == null ? null : new b(id + "," + expire + "," + timeSet, this);
            PreparedStatement preparedStatement = connection.prepareStatement("UPDATE playerwarps_warps SET sponsor = ? WHERE name = ?");
            preparedStatement.setString(1, this.sponsor == null ? null : this.sponsor.getID() + "," + this.sponsor.getTime() + "," + timeSet);
            preparedStatement.setString(2, this.name);
            preparedStatement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (com.obsavex.playerwarps.m.g.e_3.get()) {
            if (!this.plugin.n().d.isEmpty())
                this.plugin.n().b(this, false);
        }
        return true;
    }

    @Override
    public void setWarpLocked(boolean status) {
        this.locked = status;

        try {
            PreparedStatement preparedStatement = this.plugin.d().prepareStatement("UPDATE playerwarps_warps SET locked = ? WHERE name = ?");
            // Written as "true" or NULL, because the constructor treats any non-null value as
            // locked.
            preparedStatement.setString(1, this.locked ? "true" : null);
            preparedStatement.setString(2, this.name);
            preparedStatement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (com.obsavex.playerwarps.m.g.e_3.get()) {
            if (!this.plugin.n().d.isEmpty())
                this.plugin.n().b(this, false);
        }

        if (!this.plugin.l) return;

        this.plugin.getExpansionRegistry().executeExpansionAction(WMapAddon.class,
                wMapAddon -> wMapAddon.updateMarker(this));
    }

    @Override
    public void setWarpPassword(String password) {
        this.password = password;

        try {
            PreparedStatement preparedStatement = this.plugin.d().prepareStatement("UPDATE playerwarps_warps SET password = ? WHERE name = ?");
            preparedStatement.setString(1, this.password);
            preparedStatement.setString(2, this.name);
            preparedStatement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (com.obsavex.playerwarps.m.g.e_3.get()) {
            if (!this.plugin.n().d.isEmpty())
                this.plugin.n().b(this, false);
        }
    }

    /**
     * Each phase only runs configured commands with the warp placeholders filled in. A return in
     * the inactivity phase, from a time of zero or less or a failed restriction check, leaves the
     * method and skips the age phase as well.
     */
    @Override
    public void purge() {
        // Nothing happens unless c_2.e() is true. Ownerless warps and owners with pw.admin.nopurge
        // are skipped, and an error during the permission lookup is ignored, so purging goes on.
        if (!c_2.e()) return;
        try {
            if (this.uuid == null || com.obsavex.playerwarps.j.b.c.e.playerHas((String) null, this.getWarpPlayer().getName(), "pw.admin.nopurge"))
                return;
        } catch (Throwable ignored) {
        }

        // A config section blocks the action for a listed owner UUID, for any listed category
        // matching a warp category ignoring case, or for a listed world.
        Predicate<ConfigurationSection> predicate = section -> {
            if (section.getStringList("restricted-players").contains(this.uuid.toString()))
                return false;
            if (section.getStringList("restricted-categories").stream().anyMatch(catName -> this.categories.stream().anyMatch(cat -> cat.getName().equalsIgnoreCase(catName))))
                return false;
            return !section.getStringList("restricted-worlds").contains(this.location.getWorld());
        };

        if (c_2.c().getBoolean("settings.remove.purge.enabled")) {
            int time = j.c(this.categories, c_2.c().getInt("settings.remove.purge.time"));
            com.obsavex.playerwarps.utils.f.c("Checking if player hasn't logged on for more than " + time + " days");
            if (time <= 0)
                return;
            if (!predicate.test(c_2.c().getConfigurationSection("settings.remove.purge")))
                return;
            Date date = new Date(this.getWarpPlayer().getLastPlayed());
            com.obsavex.playerwarps.utils.f.c("Last logged: " + date);
            // Counts calendar days in the system zone. With a time of 30 and a last login 31 days
            // ago, 31 > 30 and the commands run.
            long daysBetween = ChronoUnit.DAYS.between(
                    date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
                    LocalDate.now());
            com.obsavex.playerwarps.utils.f.c("Last logged in " + daysBetween + " days ago");
            if (daysBetween > time)
                c_2.c().getStringList("settings.remove.purge.commands")
                        .forEach(command -> com.obsavex.playerwarps.utils.f.c(null, command, str -> str.replace("%warp_display%", this.getWarpDisplayName()).replace("%warp%", this.getWarpName())));
        }

        if (c_2.c().getBoolean("settings.remove.remove-days.enabled")) {
            // A date of zero or below, including the initial -1, ends the method.
            if (this.date <= 0)
                return;
            Date date = new Date(this.date);
            long minimumDays = j.b(this.categories, c_2.c().getInt("settings.remove.remove-days.time"));
            com.obsavex.playerwarps.utils.f.c("Checking if warp is older than " + minimumDays + " days");
            if (minimumDays <= 0)
                return;
            if (!predicate.test(c_2.c().getConfigurationSection("settings.remove.remove-days")))
                return;
            long daysBetween = ChronoUnit.DAYS.between(
                    date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
                    LocalDate.now());
            com.obsavex.playerwarps.utils.f.c("Created " + daysBetween + " days ago");
            // With a minimum of 14, a warp created 14 days ago is kept, and one created 15 days
            // ago has the commands run.
            if (daysBetween <= minimumDays)
                return;
            c_2.c().getStringList("settings.remove.remove-days.commands")
                    .forEach(command -> com.obsavex.playerwarps.utils.f.c(null, command, str -> str.replace("%warp_display%", this.getWarpDisplayName()).replace("%warp%", this.getWarpName())));
        }
    }

    /**
     * Everything runs inside a task given to plugin.h().d().b. When event is false, a
     * PlayerWarpRemoveEvent is fired first and cancelling it stops the removal; when event is
     * true, no event is fired or posted.
     */
    @Override
    public void removeWarp(boolean event, CommandSender remover) {
        this.plugin.h().d().b(() -> {

            PlayerWarpRemoveEvent removeEventCall = null;
            if (!event) {
                removeEventCall = new PlayerWarpRemoveEvent(this, remover);
                Bukkit.getPluginManager().callEvent(removeEventCall);
                if (removeEventCall.isCancelled()) return;
            }

            Location place = this.location.getLocation();
            if (this.type == WarpType.SIGN && place != null) {
                Block block = place.getBlock();
                if (block.getState() instanceof Sign) {
                    Sign sign = (Sign) block.getState();
                    // Every sign line is rewritten from the j.e template with the placeholders
                    // filled in.
                    for (int i = 0; i < com.obsavex.playerwarps.o.b.d.j.e.size(); i++) {
                        sign.setLine(i, com.obsavex.playerwarps.o.b.d.j.e.get(i).replace("%warp_display%", this.getWarpDisplayName()).replace("%warp%", this.getWarpName()));
                    }
                    sign.update();
                }
            }

            if (this.sponsor != null)
                ((b) this.sponsor).c();

            this.plugin.n.remove(this);

            // Each configured command is first passed through the b_2 handler with the remover and
            // then run, with the remover as the player only when it is one.
            c_2.c().getStringList("settings.remove.commands").forEach(command ->
                    com.obsavex.playerwarps.utils.f.c(remover instanceof Player ? (Player) remover : null,
                    com.obsavex.playerwarps.m.i.c().c(b_2.class).b(remover, command),
                    str -> str.replace("%warp_display%", this.getWarpDisplayName()).replace("%warp%", this.getWarpName())));

            // Deleting the row, the rate rows and the player list entries happens in a second task
            // given to plugin.h().d().b; its sync step passes true instead of false.
            this.plugin.h().d().b(task -> {
                com.obsavex.playerwarps.utils.f.c("Successfully removed a warp named " + this.name);
                try {
                    Connection connection = this.plugin.d();

                    // The warp row is deleted by name, while rates are deleted by warp_id.
                    PreparedStatement preparedStatement = connection.prepareStatement("DELETE FROM playerwarps_warps WHERE name = ?");
                    preparedStatement.setString(1, this.name);
                    preparedStatement.executeUpdate();

                    PreparedStatement ratePreparedStatement = connection.prepareStatement("DELETE FROM playerwarps_rates WHERE warp_id = ?");
                    ratePreparedStatement.setLong(1, this.id);
                    ratePreparedStatement.executeUpdate();

                    // Visited lists are cleared only when the check on that plugin component is
                    // true, while favourite lists are always cleared.
                    if (this.plugin.p().b(com.obsavex.playerwarps.e.g.d.class).e()) {
                        for (WPlayer player : this.plugin.getWarpPlayers()) {
                            List<Warp> visitedWarps = player.getVisitedWarps();
                            if (!visitedWarps.contains(this)) continue;
                            visitedWarps.remove(this);
                        }
                    }

                    for (WPlayer player : this.plugin.getWarpPlayers()) {
                        List<Warp> warps = player.getFavouriteWarps();
                        if (!warps.contains(this))
                            continue;
                        warps.remove(this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (com.obsavex.playerwarps.m.g.e_3.get()) {
                    if (!this.plugin.n().d.isEmpty()) this.plugin.n().b(this, true);
                }
            });
            // The marker removal and postEvent are called right after the inner task has been
            // handed over, not after it finishes.
            this.plugin.getExpansionRegistry().executeExpansionAction(WMapAddon.class,
                    wMapAddon -> wMapAddon.removeMarker(this));

            if (removeEventCall != null)
                removeEventCall.postEvent();
        });
    }

    /**
     * Changes the count only in memory, with no database write; it then calls plugin.j().
     */
    public void updateFavoriteCount(boolean decrement) {
        if (decrement) favoriteCount--;
        else favoriteCount++;
        this.plugin.j();
    }

    @Override
    public int compareTo(@Nonnull Warp arg0) {
        // Ordering is delegated to utils.f.b with a null third argument.
        return com.obsavex.playerwarps.utils.f.b(this, arg0, null);
    }
}
