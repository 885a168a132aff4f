/*
 * Validates and creates a named player warp, handling both direct creation and player-driven
 * setting that may cost money or items. setWarp runs name, limit, permission, world, cooldown,
 * confirmation and balance checks in order, then calls createWarpAfterPayment. That method calls
 * createWarpAsync, which inserts the row off the main thread under a shared lock, fires the create
 * event, and registers the warp. Charges are collected as consumers and run only once a warp
 * actually exists, so a failed creation takes nothing. The static confirmation map is shared by
 * all setters.
 */
package com.obsavex.playerwarps.warp;

import com.obsavex.playerwarps.api.events.PlayerWarpCreateEvent;
import com.obsavex.playerwarps.api.expansion.WMapAddon;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WLocation;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpType;
import com.obsavex.playerwarps.cooldown.Cooldown;
import com.obsavex.playerwarps.database.ExpansionRegistryImpl;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.placeholder.PlaceholderBuilder;
import com.obsavex.playerwarps.integration.hook.EconomyHook;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.utils.ItemUtils;
import com.obsavex.playerwarps.utils.cooldown.CooldownUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class WarpSetter {

    /**
     * Checked by every validation method; length checks ignore color codes, but blacklist and
     * uniqueness checks see the raw string.
     */
    private final String warpName;
    private PlayerWarpsImpl warpManager;
    /**
     * Null means an ownerless warp, which setWarp creates without limits, cooldowns or payment.
     */
    private WPlayer owner;
    private WLocation location;

    /**
     * Maps a player to the warp name they were asked to confirm; only a second setWarp call with
     * that same name proceeds to payment.
     */
    private static final HashMap<Player, String> pendingConfirmations = new HashMap<>();

    /**
     * Compiled once when the class loads, case-insensitively, from settings.set.blacklisted-names.
     */
    private static final List<Pattern> blacklistPatterns = ConfigUtils.getConfig()
            .getStringList("settings.set.blacklisted-names")
            .stream().map(pattern -> Pattern.compile(pattern, Pattern.CASE_INSENSITIVE))
            .collect(Collectors.toList());
    /**
     * Static, so warp inserts from all setters run one at a time.
     */
    private final static Lock nameLock = new ReentrantLock();

    public WarpSetter(String warpName, WPlayer owner, WLocation location) {
        this.warpManager = PlayerWarpsImpl.getInstance();
        this.warpName = warpName;
        this.owner = owner;
        this.location = location;
    }

    /**
     * Leaves manager, owner and location null, so only the name checks and deleteWarp can be used
     * on such an instance.
     */
    public WarpSetter(String warpName) {
        this.warpName = warpName;
    }

    public void deleteWarp(PlayerWarp playerWarp) {
        playerWarp.removeWarp(true, null);
    }

    /**
     * A name is invalid if it equals a pattern's source text, contains a pattern match anywhere
     * (pattern "admin" blocks "MyAdminShop"), or is blank after trimming.
     */
    public boolean hasInvalidName() {
        return blacklistPatterns.stream().anyMatch(pattern ->
                pattern.pattern().equalsIgnoreCase(warpName) || pattern.matcher(warpName).find()) || warpName.trim().isEmpty();
    }

    public boolean isWorldDisabled(String world) {
        return ConfigUtils.getConfig().getStringList("settings.set.disabled-worlds").contains(world);
    }

    public boolean isNameTooLong(int size) {
        // Color codes are removed before counting, so "§aShop" has length 4.
        String name = ChatColor.stripColor(warpName);
        return name.length() > size;
    }

    public boolean isNameTooShort(int size) {
        String name = ChatColor.stripColor(warpName);
        return name.length() < size;
    }

    public void createWarp(CommandSender sender, WarpType type) {
        createWarpAsync(sender, type, null);
    }

    /**
     * Runs on an async scheduler thread, so the callback and the create event also run off the
     * main thread.
     */
    public void createWarpAsync(CommandSender sender, WarpType type, Consumer<Warp> callback) {
        Bukkit.getScheduler().runTaskAsynchronously(this.warpManager.getPlugin(), () -> {
            // A duplicate name or unloaded world ends the task silently with no message or
            // callback.
            if (this.warpManager.getPlayerWarp(this.warpName) != null) {
                return;
            }
            if (this.location.getWorld() == null) {
                return;
            }
            // -1 marks "no row created"; it stays -1 when the insert fails or returns no generated
            // key.
            long id = -1;
            try {
                nameLock.lock();
                Connection connection = this.warpManager.getConnection();
                // SQLite takes "INSERT OR IGNORE" and MySQL takes "INSERT IGNORE". The server
                // column is added only on MySQL when the server name is non-empty.
                try (PreparedStatement statement = connection.prepareStatement("INSERT "
                        + (!PlayerWarpsImpl.mysqlEnabled.get() ? "OR " : "") +
                        "IGNORE INTO playerwarps_warps(name, category, uuid, world, x, y, z, pitch, yaw, date, type"
                        + (PlayerWarpsImpl.mysqlEnabled.get() && !this.warpManager.getDatabase().serverName.isEmpty() ? ", server" : "")
                        + ") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" + (PlayerWarpsImpl.mysqlEnabled.get() && !this.warpManager.getDatabase().serverName.isEmpty() ? ", ?" : "") + ")", Statement.RETURN_GENERATED_KEYS)) {
                // Parameters 1 to 11 follow the column list order; parameter 12 exists only when
                // the server column was added.
                statement.setString(1, this.warpName);
                statement.setString(2, this.warpManager.getDefaultCategory().getName());
                statement.setString(3, this.owner == null ? null : String.valueOf(this.owner.getUUID()));
                statement.setString(4, this.location.getWorld());
                statement.setDouble(5, this.location.getX());
                statement.setDouble(6, this.location.getY());
                statement.setDouble(7, this.location.getZ());
                statement.setFloat(8, this.location.getPitch());
                statement.setFloat(9, this.location.getYaw());
                // Creation time is stored as epoch milliseconds.
                statement.setLong(10, new Date().getTime());
                statement.setString(11, type.name());
                if (PlayerWarpsImpl.mysqlEnabled.get() && !this.warpManager.getDatabase().serverName.isEmpty()) {
                    statement.setString(12, this.warpManager.getDatabase().serverName);
                }
                statement.executeUpdate();

                try (ResultSet keys = statement.getGeneratedKeys()) {
                if (keys.next()) {
                    id = keys.getLong(1);
                }
                }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Unlocked before the in-memory work so that only the database insert is serialized.
            nameLock.unlock();
            if (id == -1) return;

            PlayerWarp warp = new PlayerWarp(id);
            // Before the manager has loaded, the warp is just added and sorted, with no event,
            // validation, auto-lock or marker.
            if (!this.warpManager.loaded) {
                this.warpManager.warps.add(warp);
                this.warpManager.sortWarps();
                if (callback != null) {
                    callback.accept(warp);
                }
                return;
            }
            // If a listener cancels the event, the freshly inserted warp is removed again and the
            // callback never runs, so no payment is collected.
            PlayerWarpCreateEvent event = new PlayerWarpCreateEvent(warp, sender);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                deleteWarp(warp);
                return;
            }
            // Locking happens before validation, so the warp is locked even if validation fails
            // next.
            if (ConfigUtils.getConfig().getBoolean("settings.set.automatically-lock")) {
                warp.setWarpLocked(true);
            }
            // A rejected warp is not added to the list and the callback is skipped.
            if (!this.warpManager.validateWarp(warp, warp.getWarpLocation(), warp.getWarpPlayer(), this.warpName)) return;
            MessageSender.log("Successfully created a warp named " + this.warpName);
            this.warpManager.warps.add(warp);
            if (callback != null) {
                callback.accept(warp);
            }
            // Only a MySQL setup with a server name re-saves the warp after creation.
            if (PlayerWarpsImpl.mysqlEnabled.get() && !this.warpManager.getDatabase().serverName.isEmpty()) {
                this.warpManager.getDatabase().saveWarp(warp, false);
            }
            this.warpManager.getExpansionRegistry().executeExpansionAction(WMapAddon.class, map -> map.addMarker(warp));
            // postEvent runs last, after the warp is listed, saved and marked on maps.
            event.postEvent();
        });
    }

    /**
     * Each failed check sends its own message and returns; the order matters, since for example a
     * player at their warp limit is never asked to confirm a price.
     */
    public void setWarp(Player player, WarpType type, Consumer<Warp> callback) {

        int maxWarpNameChars = ConfigUtils.getConfig().getInt("settings.set.max-warp-name-chars");
        if (isNameTooLong(maxWarpNameChars)) {
            MessageSender.sendMessage(player, ConfigUtils.getMessage(ConfigUtils.getLang(player), "lang.errors.name-too-long-set")
                    .replace("%max%", MessageSender.formatNumber(maxWarpNameChars)));
            return;
        }

        int minWarpNameChars = ConfigUtils.getConfig().getInt("settings.set.min-warp-name-chars");
        if (isNameTooShort(minWarpNameChars)) {
            MessageSender.sendMessage(player, ConfigUtils.getMessage(ConfigUtils.getLang(player), "lang.errors.name-too-short-set")
                    .replace("%min%", MessageSender.formatNumber(minWarpNameChars)));
            return;
        }

        // if the warp name has regex that hasn't been approved, warp cant be made
        if (hasInvalidName()) {
            MessageSender.sendMessage(player, ConfigUtils.getMessage(ConfigUtils.getLang(player), "lang.errors.invalid-name-set")
                    .replace("%name%", this.warpName));
            return;
        }
        // if warp with same name exist, cancel it.
        if (this.warpManager.getPlayerWarp(this.warpName) != null || this.warpManager.isInvalidWarpName(this.warpName)) {
            MessageSender.sendMessage(player, ConfigUtils.getMessage(ConfigUtils.getLang(player), "lang.errors.name-taken-set"));
            return;
        }
        // An ownerless warp skips the limit, expansion, world, cooldown and payment checks below.
        if (this.owner == null) {
            createWarpAfterPayment(player, type, null, callback);
            return;
        }
        long maxWarps = this.owner.getMaximumWarps();
        // With a maximum of 3, a player who already uses 3 warps is refused.
        if (this.owner.getUsedWarps() >= maxWarps) {
            MessageSender.sendMessage(player, ConfigUtils.getMessage(ConfigUtils.getLang(player), "lang.errors.too-many-warps-set")
                    .replace("%amount%", MessageSender.formatNumber(maxWarps)));
            return;
        }

        // expansions may deny the warp unless the player can bypass.
        if (!player.hasPermission("pw.admin.bypass")) {
            // Expansions send their own denial messages; no message is sent here.
            if (!((ExpansionRegistryImpl) warpManager.getExpansionRegistry()).canSetWarp(player)) {
                return;
            }
        }
        // if world is disabled, cancel it.
        if (this.isWorldDisabled(player.getWorld().getName())
            && !player.hasPermission("pw.admin.disabledworlds")) {
            MessageSender.sendMessage(player, ConfigUtils.getMessage(ConfigUtils.getLang(player), "lang.errors.disabled-world-set"));
            return;
        }

        // A non-null entry means the player's set cooldown is still running.
        Cooldown.CooldownEntry cooldown = CooldownUtils.getCooldown(player);
        if (cooldown != null) {
            MessageSender.sendMessage(player, ConfigUtils.getMessage(ConfigUtils.getLang(player), "lang.errors.set-cooldown"
            ).replace("%cooldown%", cooldown.getTimeLeft()));
            return;
        }

        // Confirmation is asked only when there is a price, confirmations are enabled, an economy
        // is hooked, and this name is not already pending for the player.
        double pricePerSet = this.owner.getSetPrice();
        // warp confirmation for paying.
        if (pricePerSet > 0 && ConfigUtils.getConfig().getBoolean("settings.set.confirmation")
            && EconomyHook.economy != null
            && (pendingConfirmations.get(player) == null || !pendingConfirmations.get(player).equals(this.warpName))) {
            MessageSender.sendMessage(player, ConfigUtils.getMessage(ConfigUtils.getLang(player), "lang.warp-set-confirmation")
                            .replace("%price%", MessageSender.formatNumber(pricePerSet))
                            .replace("%name%", this.warpName));
            pendingConfirmations.put(player, this.warpName);
            // The expire time is in seconds and is multiplied by 20 ticks, so 30 becomes 600
            // ticks; remove(player, name) keeps a newer pending name from being cleared.
            Bukkit.getScheduler().runTaskLater(this.warpManager.getPlugin(), () ->
                    pendingConfirmations.remove(player, this.warpName), 20 * ConfigUtils.getConfig().getInt("settings.set.confirmation-expire-time"));
            return;
        }
        // Cleared once payment begins, so the next attempt asks for confirmation again.
        pendingConfirmations.remove(player);
        // May be null when no item cost is configured, which takeItemsForWarp treats as nothing to
        // take.
        ItemStack setItems = ItemUtils.createItem(ConfigUtils.getConfig()
                .getConfigurationSection("settings.set.economy.items"), true);
        List<Consumer<Warp>> warpConsumers = new ArrayList<>();
        // if the owner is still under the free limit, nothing is charged.
        int freeAmount = ConfigUtils.getConfig().getInt("settings.set.economy.price-free-limit");
        // -1 disables the free limit; with a limit of 2, an owner using 1 warp pays neither money
        // nor items.
        if (freeAmount != -1 && this.owner.getUsedWarps() < freeAmount) {
            createWarpAfterPayment(player, type, warpConsumers, callback);
            return;
        }

        // Balance is looked up asynchronously and is 0 without an economy; the handler continues
        // with the result.
        MessageSender.callAsync((Callable<Double>) () -> EconomyHook.economy == null ? 0D : EconomyHook.economy.getBalance(this.owner.getOfflinePlayer()), balance -> {
            boolean playerHasBalance = false;
            // Money is charged only when the sender is the owner, so setting a warp for someone
            // else can cost items but never money.
            if (EconomyHook.economy != null && pricePerSet > 0 &&
                    player.getUniqueId().equals(this.owner.getUUID())) {
                if (balance < pricePerSet) {
                    MessageSender.sendMessage(player, ConfigUtils.getMessage(ConfigUtils.getLang(player), "lang.errors.money-not-enough-set").replace("%price%", MessageSender.formatNumber(pricePerSet)));
                    return;
                }
                playerHasBalance = true;
                // Items are checked after the balance, and the money consumer is added only when
                // both suffice.
                if (takeItemsForWarp(player, setItems, warpConsumers)) return;
                warpConsumers.add(warp -> {
                    // The withdrawal is scheduled onto the main thread because consumers run on
                    // the async creation thread.
                    Bukkit.getScheduler().runTask(this.warpManager.getPlugin(), () -> EconomyHook.economy.withdrawPlayer(player, pricePerSet));
                    MessageSender.sendMessage(player, ConfigUtils.getMessage(ConfigUtils.getLang(player), "lang.money-taken")
                            .replace("%warp_display%", warp.getWarpDisplayName())
                            .replace("%warp%", warp.getWarpName())
                            .replace("%price%", MessageSender.formatNumber(pricePerSet)));
                });
            }
            // When no money branch ran, the item cost is still checked here exactly once.
            if (!playerHasBalance && takeItemsForWarp(player, setItems, warpConsumers))
                return;
            createWarpAfterPayment(player, type, warpConsumers, callback);
        });
    }

    /**
     * Cooldown, messages, configured commands and charges all happen only after createWarpAsync
     * produced a warp, in that order, and before the caller's callback.
     */
    private void createWarpAfterPayment(Player player, WarpType type, List<Consumer<Warp>> warpConsumers, Consumer<Warp> callback) {
        createWarpAsync(player, type, warp -> {
            // Players with pw.cooldown.set get no cooldown.
            if (!player.hasPermission("pw.cooldown.set")) {
                CooldownUtils.setCooldown(player, ConfigUtils.getConfig().getInt("settings.set.cooldown"));
            }
            MessageSender.sendMessage(player, ConfigUtils.getMessage(ConfigUtils.getLang(player), "lang.warp-set")
                    .replace("%name%", warp.getWarpDisplayName()));
            // Each command is first parsed for the player's placeholders; the passed function then
            // fills %warp_display% and %warp%.
            ConfigUtils.getConfig().getStringList("settings.set.commands")
                    .forEach(command -> MessageSender.runCommand(player,
                            new PlaceholderBuilder().parse((OfflinePlayer) player, command),
                            newCommand -> newCommand.replace("%warp_display%", warp.getWarpDisplayName())
                                    .replace("%warp%", warp.getWarpName())));
            if (warpConsumers != null) {
                warpConsumers.forEach(warpConsumer -> warpConsumer.accept(warp));
            }
            if (callback != null) {
                callback.accept(warp);
            }
        });
    }

    /**
     * Returns true when creation must stop for lack of items; false means either no item cost or a
     * removal consumer was queued.
     */
    private boolean takeItemsForWarp(Player player, ItemStack setItems, List<Consumer<Warp>> warpConsumers) {
        if (setItems == null) return false;
        // A null result means the inventory lacks the configured amount of the item.
        ItemStack nonTakenItems = ItemUtils.findItem(player.getInventory(), setItems.getAmount(), setItems);
        if (nonTakenItems == null) {
            MessageSender.sendMessage(player, ConfigUtils.getMessage(ConfigUtils.getLang(player), "lang.errors.items-not-enough-set"));
            return true;
        }
        // Items are removed later, on the main thread, only once the warp exists.
        warpConsumers.add(warp -> {
            Bukkit.getScheduler().runTask(this.warpManager.getPlugin(), () -> {
                // The clone is set to the configured amount so exactly that many are removed.
                ItemStack newItem = nonTakenItems.clone();
                newItem.setAmount(setItems.getAmount());
                player.getInventory().removeItem(newItem);
            });
            MessageSender.sendMessage(player, ConfigUtils.getMessage(ConfigUtils.getLang(player), "lang.items-taken-set"));
        });
        return false;
    }
}
