/*
 * Keeps the shared in-memory lists of warps, cached players, categories and invalid warp names,
 * and drives their lifecycle from the database. The constructor publishes the singleton, then
 * wires the command message handlers, the GUI event listeners and skull handling. setupDatabase
 * builds the categories and creates or extends the tables on SQLite or MySQL. loadWarps then reads
 * the warp rows on an async task, validates and purges them, sorts them, starts the random-sort
 * timer, fires the load hooks and runs the queued API consumers. setupDatabase must run before
 * loadWarps, because loading queries those tables and, on MySQL, the database it creates.
 */
package com.obsavex.playerwarps.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obsavex.playerwarps.PlayerWarps;
import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.api.PlayerWarpsAPI;
import com.obsavex.playerwarps.api.expansion.ExpansionRegistry;
import com.obsavex.playerwarps.api.expansion.WMapAddon;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WCategory;
import com.obsavex.playerwarps.api.warp.WLocation;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpSortType;
import com.obsavex.playerwarps.api.warp.WarpType;
import com.obsavex.playerwarps.api.warp.command.CommandRegistry;
import com.obsavex.playerwarps.commands.MainCommand;
import com.obsavex.playerwarps.framework.command.CommandBuilder;
import com.obsavex.playerwarps.framework.command.reflect.ReflectionUtils;
import com.obsavex.playerwarps.gui.GuiBuilder;
import com.obsavex.playerwarps.gui.framework.menu.Menu;
import com.obsavex.playerwarps.gui.framework.skull.SkullHandler;
import com.obsavex.playerwarps.player.GUIPlayer;
import com.obsavex.playerwarps.player.WarpPlayerImpl;
import com.obsavex.playerwarps.utils.ActionUtils;
import com.obsavex.playerwarps.utils.ConfigManager;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.LogLevel;
import com.obsavex.playerwarps.utils.TaskUtils;
import com.obsavex.playerwarps.utils.color.ColorUtils;
import com.obsavex.playerwarps.warp.CategoryImpl;
import com.obsavex.playerwarps.warp.PageItem;
import com.obsavex.playerwarps.warp.PlayerWarpImpl;
import com.obsavex.playerwarps.warp.PostLoadHook;
import com.obsavex.playerwarps.warp.SponsorWarpImpl;
import com.obsavex.playerwarps.warp.WarpCreator;
import com.obsavex.playerwarps.warp.WarpLoadHook;
import com.obsavex.playerwarps.warp.WarpLocationImpl;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;

import static com.obsavex.playerwarps.framework.command.handler.message.CommandMessage.CONSOLE_ONLY_COMMAND;
import static com.obsavex.playerwarps.framework.command.handler.message.CommandMessage.HELP_MESSAGE;
import static com.obsavex.playerwarps.framework.command.handler.message.CommandMessage.INCORRECT_SYNTAX;
import static com.obsavex.playerwarps.framework.command.handler.message.CommandMessage.MISSING_PERMISSION;
import static com.obsavex.playerwarps.framework.command.handler.message.CommandMessage.PLAYER_ONLY_COMMAND;
import static com.obsavex.playerwarps.gui.framework.event.GuiEvent.DEBUG_GUI;
import static com.obsavex.playerwarps.gui.framework.event.GuiEvent.INVENTORY_CLICK;
import static com.obsavex.playerwarps.gui.framework.event.GuiEvent.INVENTORY_CLOSE;
import static com.obsavex.playerwarps.gui.framework.event.GuiEvent.MENU_OPEN;
import static com.obsavex.playerwarps.gui.framework.event.GuiEvent.MENU_PRE_OPEN;
import static com.obsavex.playerwarps.gui.framework.event.GuiEvent.SKULL_PREFIX;

/**
 * Acts as both the public API implementation and the storage backend, so API callers and storage
 * code share the same lists and connection.
 */
public class WarpManager extends PlayerWarpsAPI implements WarpStorage {

    /**
     * Holds the most recently constructed manager; the random-sort timer compares against it to
     * stop timers left over from an older manager.
     */
    private static WarpManager instance;
    /**
     * Synchronized wrapper: single calls are thread-safe, but iteration is not, which is why the
     * readers below copy it into a new ArrayList before streaming.
     */
    public final List<Warp> warps = Collections.synchronizedList(new ArrayList<>());
    /**
     * Filled by validateWarp when a warp's owner lacks a name or UUID; isInvalidWarpName matches
     * against it case-insensitively after stripping colours.
     */
    private final List<String> invalidWarpNames = Collections.synchronizedList(new ArrayList<>());
    /**
     * Player cache filled lazily by getWarpPlayer; updateWarpPlayer swaps entries but never adds
     * players that were not cached.
     */
    private final List<WPlayer> warpPlayers = Collections.synchronizedList(new ArrayList<>());
    /**
     * One entry per key of category.category-items, in key order; getDefaultCategory falls back to
     * index 0, so the first key acts as the fallback category.
     */
    private final List<WCategory> categories = Collections.synchronizedList(new ArrayList<>());
    /**
     * Becomes true only after every row is read and the list is sorted, just before the load hooks
     * start.
     */
    public boolean loaded;

    private final PlayerWarpsPlugin plugin;
    private final Managers sponsorManager;
    private final ExpansionHandler expansionRegistry;
    private WarpSortType sortType;
    private final CommandBuilder commands;
    private final GuiBuilder guiManager;
    private DatabaseManager database;
    /**
     * Token that users type in place of a space in warp names; it is turned back into spaces when
     * a warp is created.
     */
    private String spaceReplacement;

    /**
     * The singleton and the plugin reference are set before any helper is built, so helpers
     * constructed further down can already reach this manager.
     */
    public WarpManager(PlayerWarpsPlugin plugin) {
        this.plugin = plugin;
        this.initialized = false;
        instance = this;

        plugin.setWarpManager(this);
        new ListenerRegistrar(plugin, this);

        this.expansionRegistry = new ExpansionHandler(plugin, this);
        try {
            // A missing setting makes toUpperCase throw on null, and an unknown name makes valueOf
            // throw; both land in the catch and fall back to OLDEST_DATE. For example, oldest_date
            // becomes OLDEST_DATE.
            this.sortType = WarpSortType.valueOf(ConfigManager.getConfig().getString("settings.order").toUpperCase());
        } catch (Exception e) {
            this.sortType = WarpSortType.OLDEST_DATE;
        }
        this.sponsorManager = new Managers(plugin, this);
        this.commands = new CommandBuilder(plugin, PlayerWarps.class).handlers()
            .handle(MISSING_PERMISSION, c -> {
                // The permissions value is one string separated by comma and space; each
                // permission is tried in turn and the first with its own lang.no-permission entry
                // wins.
                final String reason = MISSING_PERMISSION.getValue("reason");
                final String perms = MISSING_PERMISSION.getValue("permissions");
                final UUID uuid = c.getSender() instanceof Player ? ((Player) c.getSender()).getUniqueId() : null;
                String message = null;
                // Example: "pwarp.set, pwarp.admin" looks up lang.no-permission.pwarp.set first
                // and tries pwarp.admin only if the first lookup returns null; if neither exists,
                // the generic errors.no-permission text is used.
                for (String perm : perms == null ? new String[0] : perms.split(", ")) {
                    message = ConfigManager.getLang(uuid).getString("lang.no-permission." + perm);
                    if (message != null) break;
                }
                ActionUtils.sendMessage(c.getSender(),
                    (message == null ?
                        ConfigManager.getString(ConfigManager.getLang(uuid), "lang.errors.no-permission") :
                        message)
                            .replace("%permission%", perms == null ? "" : perms)
                            .replace("%reason%", reason == null ? "" : reason)
                );
            })
            .handle(HELP_MESSAGE, c -> {
                final UUID uuid = c.getSender() instanceof Player ? ((Player) c.getSender()).getUniqueId() : null;
                // Players and the console get separate help lists, and %cmd% becomes the label the
                // sender actually typed, so aliases show up correctly.
                final List<String> messages = ConfigManager.getLang(uuid).getStringList("lang." + (c.getSender() instanceof Player ? "help-player" : "help-console"));
                for (String message : messages) {
                    ActionUtils.sendMessage(c.getSender(), message.replace("%cmd%", c.getLabel()));
                }
            })
            .handle(INCORRECT_SYNTAX, c -> {
                // The syntax shown comes from the matched subcommand when there is one, otherwise
                // from the root command; a built-in template is used when the language entry is
                // missing.
                final boolean subCommand = c.getSubCommand() != null;
                final UUID uuid = c.getSender() instanceof Player ? ((Player) c.getSender()).getUniqueId() : null;
                ActionUtils.sendMessage(c.getSender(),
                    ConfigManager.getLang(uuid)
                        .getString(
                            "lang.errors.command-syntax",
                            "%prefix% &cIncorrect syntax, use:\n%syntax%"
                        )
                        .replace("%syntax%",
                            subCommand ?
                                c.getSubCommand().getSyntax(c) :
                                c.getCommand().getSyntax(c))
                );
            })
            .handle(PLAYER_ONLY_COMMAND, c -> {
                // Reads the default language directly instead of resolving a per-sender UUID as
                // the other handlers do.
                ActionUtils.sendMessage(c.getSender(),
                    ConfigManager.getString(
                        ConfigManager.getDefaultLang(),
                        "lang.errors.player-only"
                    )
                );
            })
            .handle(CONSOLE_ONLY_COMMAND, c -> {
                final UUID uuid = c.getSender() instanceof Player ? ((Player) c.getSender()).getUniqueId() : null;
                ActionUtils.sendMessage(c.getSender(),
                    ConfigManager.getString(
                        ConfigManager.getLang(uuid),
                        "lang.errors.console-only"
                    )
                );
            })
            .done()
            .build();
        this.guiManager = new GuiBuilder(plugin)
            .listeners()
            .listen(INVENTORY_CLICK, event -> {
                // Copies the clicked item's meta onto the stored page item in the same slot of the
                // player's current page, so the cached page stays in step with what is displayed.
                final GUIPlayer player = (GUIPlayer) getWarpPlayer(event.getHolder().getPlayer().getUniqueId()).getGUIPlayer();
                final Map<Integer, List<PageItem>> items = player.getPageItems();
                // Returns early when no pages are cached or the current page has no entry, for
                // example after a close has cleared the page items.
                if (items == null) return;
                final List<PageItem> pageItems = items.get(player.getPage());
                if (pageItems == null) return;

                for (PageItem item : pageItems) {
                    if (item.getSlot() != event.getSlot()) continue;

                    item.getItem().setItemMeta(event.getItem().getItemMeta());
                }
            })
            .listen(SKULL_PREFIX, b -> ConfigManager.getString(ConfigManager.getGuiConfig(), "pwarp.icon.skull-geyser-prefix"))
            .listen(MENU_OPEN, event -> {
                ((GUIPlayer) getWarpPlayer(event.getPlayer().getUniqueId()).getGUIPlayer()).setMenuOpen(true);
                // The open flag is set before logging, and the full inventory contents are dumped
                // only at MAJOR debug level.
                final Menu menu = event.getMenu();
                ActionUtils.debug("Menu opened after " + menu.getName() + " with contents " + Arrays.toString(menu.getInventory().getContents()), LogLevel.MAJOR);
            })
            .listen(MENU_PRE_OPEN, event -> {
                final Menu menu = event.getMenu();
                ActionUtils.debug("Menu opened before " + menu.getName() + " with contents " + Arrays.toString(menu.getInventory().getContents()), LogLevel.MAJOR);
            })
            .listen(DEBUG_GUI, (String message) -> {
                ActionUtils.debug(message);
            })
            .listen(INVENTORY_CLOSE, (InventoryCloseEvent event) -> {
                // When the close event carries a generic value, handling goes to
                // ConfigUtils.handleClose and the per-player GUI state below is left untouched.
                final Player player = (Player) event.getPlayer();
                final String title = INVENTORY_CLOSE.getValue("generic");
                if (title != null) {
                    ConfigUtils.handleClose(player);
                    return;
                }
                // Resets search, pending action, the open flag and cached pages, so the next menu
                // starts without state from this one.
                final GUIPlayer guiPlayer = (GUIPlayer) getWarpPlayer(event.getPlayer().getUniqueId()).getGUIPlayer();
                guiPlayer.setSearch(null);
                guiPlayer.setAction(null, null);
                guiPlayer.setMenuOpen(false);
                guiPlayer.setPageItems(null);
            })
            .register();
        // The skin handler name comes from the GUI config, and the server and profile-serializer
        // classes are looked up reflectively by name.
        SkullHandler.setup(
                ConfigManager.getString(
                    ConfigManager.getGuiConfig(),
                    "pwarp.icon.skull-skin-handler"
                ),
            ReflectionUtils.findClass("CraftServer"), ConfigUtils.skullCache, ReflectionUtils.findClass("GameProfileSerializer", "nbt.GameProfileSerializer"));

        // Defaults to "_" when the setting is absent.
        this.spaceReplacement = ConfigManager.getConfig().getString("settings.set.display-space", "_");
    }

    @Override
    public void setupDatabase() {
        // The data folder holds both database.db for SQLite and data.json for the random-sort
        // timestamp.
        File file = new File(plugin.getDataFolder() + File.separator + "data");
        ConfigurationSection section = ConfigManager.getCategoryConfig().getConfigurationSection("category.category-items");
        // Thrown before the try block, so unlike the errors below it is not caught here and
        // reaches the caller.
        if (section == null) {
            throw new NullPointerException("The plugin is not configured correctly, please check the category-items section in the category.yml file.");
        }
        try {
            section.getKeys(false).forEach(d -> categories.add(new CategoryImpl(d)));
            // MySQL hands setup to DatabaseManager; otherwise the SQLite file and its folders are
            // created on first run and the MySQL flag is cleared before setupSQLite.
            if (ConfigManager.getConfig().getBoolean("settings.database.mysql.enabled")) {
                database = new DatabaseManager(plugin, this);
            } else {
                ActionUtils.log("SQLite database is enabling...");
                File database = new File(file, "database.db");
                if (!database.exists()) {
                    database.getParentFile().mkdirs();
                    database.createNewFile();
                }
                mysqlEnabled.set(false);
                setupSQLite();
            }
            // data.json is created empty if missing; startRandomSortTimer treats unreadable
            // content as "never sorted".
            File data = new File(file, "data.json");
            if (!data.exists()) {
                data.getParentFile().mkdirs();
                data.createNewFile();
            }

            Connection con = getConnection();
            // Only the auto-increment keyword differs between engines: MySQL gets AUTO_INCREMENT
            // and SQLite gets AUTOINCREMENT.
            for (String table : new String[]{
                "playerwarps_warps(id INTEGER PRIMARY KEY AUTO" + (mysqlEnabled.get() ? "_" : "") + "INCREMENT, name LONGTEXT, uuid LONGTEXT, world LONGTEXT, x DOUBLE, y DOUBLE, z DOUBLE, pitch FLOAT, yaw FLOAT, description LONGTEXT, visits LONGTEXT, visited LONGTEXT, date LONG, icon LONGTEXT, category LONGTEXT, locked LONGTEXT, cost INT, paid LONGTEXT, password LONGTEXT, last_rent LONG, banned LONGTEXT, whitelisted LONGTEXT, whitelist_enabled BOOLEAN, sponsor LONGTEXT, type LONGTEXT, random_sort LONG, earned_rate_rewards LONGTEXT)",
                "playerwarps_rates(id INTEGER PRIMARY KEY AUTO" + (mysqlEnabled.get() ? "_" : "") + "INCREMENT, warp_id LONG, uuid LONGTEXT, rate INT, description LONGTEXT)",
                getPlayersTable() + "(uuid VARCHAR(191), name LONGTEXT, last_played LONG, visited_warps LONGTEXT, favourite_warps LONGTEXT, messages LONGTEXT, sponsor_cooldown LONG, static_warps LONG, logs LONGTEXT, earned_rate_rewards LONGTEXT, " + extraColumns.get(getPlayersTable()) + ", PRIMARY KEY(uuid))"
            }) {
                // CREATE TABLE IF NOT EXISTS leaves existing tables as they are, so the ALTER pass
                // below is what adds columns that older tables lack.
                con.prepareStatement("CREATE TABLE IF NOT EXISTS " + table).execute();
                // Try to add every column; errors for columns that already exist are ignored.
                final String[] parts = table.split("s\\(");
                // The last column keeps the table's closing parenthesis, which is trimmed off. For
                // example, "earned_rate_rewards LONGTEXT)" becomes "earned_rate_rewards LONGTEXT".
                // Entries containing PRIMARY KEY, such as the id column and the players table's
                // key clause, are skipped.
                final String[] cols = parts[1].split(",");
                for (int i = 0; i < cols.length; i++) {
                    final String col = cols[i].trim();
                    if (col.contains("PRIMARY KEY")) continue;
                    try {
                        con.prepareStatement("ALTER TABLE " + parts[0] + "s ADD COLUMN " +
                            (col.endsWith(")") && i + 1 == cols.length ? col.substring(0, col.length() - 1) : col)
                        ).execute();
                    } catch (Exception ignored) {
                        // ignore
                    }
                }
            }
            try {
                // Gives rows created before the type column existed the NORMAL type; a failure
                // here is ignored.
                con.prepareStatement("UPDATE playerwarps_warps SET type = 'NORMAL' WHERE type IS NULL").execute();
            } catch (Exception ignored) {
            }
            // The server and pending_warp columns and the idle-connection timer apply only to
            // MySQL.
            if (!mysqlEnabled.get()) return;
            try {
                con.prepareStatement("ALTER TABLE playerwarps_warps ADD COLUMN server LONGTEXT").execute();
            } catch (Exception ignored) {
                // ignore
            }
            try {
                con.prepareStatement("ALTER TABLE playerwarps_players ADD COLUMN pending_warp LONGTEXT").execute();
            } catch (Exception ignored) {
                // ignore
            }
            if (!ConfigManager.getConfig().getBoolean("settings.database.mysql.close")) return;
            try {
                // Runs with a delay and period of 18000; it stops itself once pluginEnabled holds
                // null, and otherwise raises the closeIdleConnections flag on every run.
                TaskUtils.runTimer(plugin, task -> {
                    if (WarpStorage.pluginEnabled.get() == null) {
                        task.cancel();
                    } else {
                        WarpStorage.closeIdleConnections.set(true);
                    }
                }, 18000, 18000);
            } catch (Exception ignored) {
                // ignore
            }
        } catch (Exception ex) {
            // Setup errors are only printed, so startup continues and loadWarps may then run
            // against a partly prepared database.
            ex.printStackTrace();
        }
    }

    @Override
    public String getPlayersTable() {
        return "playerwarps_players";
    }

    @Override
    public void loadWarps() {
        // The API instance is published before the async load starts, so it is visible before the
        // warps are loaded and initialized is still false.
        PlayerWarpsAPI.instance = this;
        // The whole load runs off the main thread; the lists it fills are synchronized so that
        // other threads can read them meanwhile.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            final boolean worldPurge = ConfigManager.getConfig().getBoolean("settings.remove.world-purge.enabled");
            final List<String> worlds = ConfigManager.getConfig().getStringList("settings.remove.world-purge.restricted-worlds");
            try {
                if (mysqlEnabled.get()) getDatabase().prepare();
                ActionUtils.log("Loading player warps...");
                // Only id and name are read; each id is handed to PlayerWarpImpl, and the name
                // serves only for the mismatch message in validateWarp.
                try (PreparedStatement warpQuery = getConnection().prepareStatement(
                    "SELECT id, name FROM playerwarps_warps");
                     ResultSet warps = warpQuery.executeQuery()) {
                while (warps.next()) {
                    final PlayerWarpImpl playerWarp = new PlayerWarpImpl(warps.getLong("id"));
                    final WLocation location = playerWarp.getWarpLocation();
                    if (!validateWarp(playerWarp, location, playerWarp.getWarpPlayer(), warps.getString("name"))) continue;
                    // A warp is purged only when purging is enabled, its world is not in
                    // restricted-worlds, and the world is not loaded. For example, a warp in a
                    // deleted world "event" is removed unless "event" is listed.
                    if (worldPurge && !worlds.contains(location.getWorld()) && location.getBukkitWorld() == null) {
                        ActionUtils.debug("Purging " + playerWarp.getWarpName() + " as the world has been deleted due to the config setting.");
                        playerWarp.removeWarp(false, Bukkit.getConsoleSender());
                        continue;
                    }
                    ActionUtils.debug("Currently loading warp: " + playerWarp.getWarpName());
                    this.warps.add(playerWarp);
                }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // A failed query aborts the load entirely: nothing is sorted, loaded stays false,
                // and no hooks or API consumers run.
                return;
            }
            // Sorting happens once, after all rows are added; the timer, the map addon, the loaded
            // flag and then the hooks follow in that order.
            sortWarps();
            startRandomSortTimer();
            this.expansionRegistry.executeExpansionAction(WMapAddon.class, WMapAddon::addNewWarps);
            this.loaded = true;
            WarpLoadHook.start();
            PostLoadHook.start();
            // Purges are staggered 6 ticks apart. With three warps, they run after 0, 6 and 12
            // ticks, which avoids doing every purge in one tick.
            final AtomicInteger ticks = new AtomicInteger();
            this.getPlayerWarps(true).forEach(
                d -> Bukkit.getScheduler().runTaskLater(plugin, d::purge, ticks.getAndAdd(6)));

            final ConfigurationSection sponsorSection = ConfigManager.getCategoryConfig().getConfigurationSection("category.sponsor-items");
            for (String key : sponsorSection == null ? Collections.<String>emptyList() : sponsorSection.getKeys(false)) {
                // Only the part before the first colon of the auto value is parsed as a boolean,
                // so "true:..." counts as enabled; a sponsor warp is created only when none exists
                // for that key.
                if (Boolean.parseBoolean(ConfigManager.getString(sponsorSection, key + ".auto").split(":")[0]) && getSponsorWarp(key) == null)
                    new SponsorWarpImpl(key, null).create();
            }
            // Each queued consumer runs inside its own try, so one failing listener neither stops
            // the others nor the initialized flag below.
            apis.forEach(d -> {
                try {
                    d.accept(this);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
            this.initialized = true;
            // The queue is logged and cleared only when it held entries.
            if (apis.size() == 0) return;
            ActionUtils.log(apis.size() + " plugins have just listened for the " + plugin.getName() + " API");
            apis.clear();
        });
    }

    /**
     * Checks are ordered: an owner without a name or UUID is recorded as an invalid name, while a
     * null location is only logged. A null player passes the first check.
     */
    public boolean validateWarp(PlayerWarpImpl warp, WLocation location, WPlayer player, String warpName) {
        if (player != null && (player.getName() == null || player.getUUID() == null)) {
            ActionUtils.debug("The owner of the warp " + warp.getWarpName() + " has not logged on before, have you deleted the world data of the player?");
            invalidWarpNames.add(warp.getWarpName());
            return false;
        } else if (location == null) {
            ActionUtils.log("The requested warp from the database loader (" + warpName + ") doesn't match up from the player warp object (" + warp.getWarpName() + "), is your data corrupted?");
            return false;
        }
        return true;
    }

    public DatabaseManager getDatabase() {
        return database;
    }

    public Managers getSponsorManager() {
        return sponsorManager;
    }

    @Override
    public ExpansionRegistry getExpansionRegistry() {
        return expansionRegistry;
    }

    @Override
    public CommandRegistry getCommandRegistry() {
        // Returns the registered command whose name equals the main command name, cast to the
        // registry type, or null when none matches.
        return (CommandRegistry) commands.getRegisteredCommands().stream()
            .filter(c -> c.getName().equals(MainCommand.getCommandName()))
            .findFirst()
            .orElse(null);
    }

    @Override
    public WarpSortType getWarpSortType() {
        return sortType;
    }

    public CommandBuilder getCommands() {
        return commands;
    }

    public GuiBuilder getGuiManager() {
        return guiManager;
    }

    public static WarpManager getInstance() {
        return instance;
    }

    @Override
    public List<Warp> getPlayerWarps(boolean all) {
        return filterWarps(all, null);
    }

    /**
     * The predicate marks warps to exclude, not to keep. With all=false, locked warps are also
     * removed. With all=true and no predicate, it returns a plain copy.
     */
    public List<Warp> filterWarps(boolean all, Predicate<Warp> predicate) {
        final List<Warp> list = new ArrayList<>(warps);

        if (!all || predicate != null) {
            list.removeIf(warp -> {
                if (!all && warp.isWarpLocked()) return true;
                return predicate != null && predicate.test(warp);
            });
        }

        return list;
    }

    /**
     * Reloads a warp by id. An existing entry keeps its list position, or is removed if it now has
     * no location; an unknown id is appended. The list is not re-sorted.
     */
    @Override
    public Warp updateWarp(long oldID) {
        final Warp old = getWarpById(oldID);
        final Warp warp = new PlayerWarpImpl(oldID);
        if (old != null) {
            if (warp.getWarpLocation() == null) {
                warps.remove(old);
                return null;
            }
            warps.set(warps.indexOf(old), warp);
            return warp;
        }
        if (warp.getWarpLocation() == null) {
            return null;
        }
        warps.add(warp);
        return warp;
    }

    @Override
    public WPlayer updateWarpPlayer(UUID uuid) {
        final WPlayer old = getWarpPlayers().stream()
                .filter(w -> w.getUUID().equals(uuid))
                .findFirst()
                .orElse(null);
        if (old == null) return null;
        warpPlayers.remove(old);
        final WarpPlayerImpl warpPlayer = new WarpPlayerImpl(uuid);
        warpPlayers.add(warpPlayer);
        return warpPlayer;
    }

    /**
     * Uses Warp's natural ordering; the synchronized wrapper locks during the sort.
     */
    public void sortWarps() {
        Collections.sort(warps);
    }

    /**
     * The timer fires every 36000 ticks, but warps are reshuffled only when
     * settings.order-random-time seconds have passed since the timestamp kept in data.json; -1
     * disables it.
     */
    public void startRandomSortTimer() {
        final File file = new File(plugin.getDataFolder() + File.separator + "data", "data.json");
        final WarpManager manager = this;
        final int randomSortTime = ConfigManager.getConfig().getInt("settings.order-random-time", -1);
        if (randomSortTime == -1) return;
        TaskUtils.runTimer(plugin, task -> {
            try {
                // Cancels itself when a newer manager has replaced the singleton, so a reload does
                // not leave two timers running.
                if (!getInstance().equals(manager)) {
                    task.cancel();
                    ActionUtils.debug("Randomly sort timer has been stopped.");
                    return;
                }
                JsonObject obj = new JsonObject();
                long lastSort = 0;
                // A missing, empty or malformed file leaves an empty object and a lastSort of 0,
                // so the first run always reshuffles.
                try (FileReader read = new FileReader(file)) {
                    obj = new JsonParser().parse(read).getAsJsonObject();
                    lastSort = obj.get("randomlySortTime").getAsLong();
                } catch (Exception ignored) {
                    // Ignore.
                }
                final long currentTime = System.currentTimeMillis();
                // Example: with order-random-time 3600, a lastSort of 1,000,000 ms and a current
                // time of 4,000,000 ms give a gap of 3,000,000, which is below 3,600,000, so
                // nothing happens.
                if (currentTime - lastSort < randomSortTime * 1000L) return;
                // The timestamp is saved before the database update, so a failed batch still waits
                // a full interval before the next attempt.
                FileWriter writer = new FileWriter(file);
                obj.addProperty("randomlySortTime", currentTime);
                writer.write(obj.toString());
                writer.close();
                final List<Warp> warps = this.getPlayerWarps(true);
                final Random rand = new Random();
                final Connection con = getConnection();
                try (final PreparedStatement statement = con.prepareStatement(
                    "UPDATE playerwarps_warps SET random_sort = ? WHERE id = ?")) {
                final List<Integer> used = new ArrayList<>();
                for (Warp warp : warps) {
                    int randomInt;
                    do {
                        // Draws unique values from 0 to size inclusive by retrying until an unused
                        // one appears. For example, three warps receive distinct values from
                        // {0,1,2,3}, leaving one value unused.
                        randomInt = rand.nextInt(warps.size() + 1);
                    } while (used.contains(randomInt));
                    used.add(randomInt);
                    warp.setRandomSort(randomInt);
                    statement.setInt(1, randomInt);
                    statement.setLong(2, warp.getID());
                    statement.addBatch();
                }
                used.clear();
                // All updates run as one transaction: they are rolled back together on failure,
                // and auto-commit is restored either way.
                con.setAutoCommit(false);
                try {
                    statement.executeBatch();
                    con.commit();
                } catch (Exception batchError) {
                    con.rollback();
                    throw batchError;
                } finally {
                    con.setAutoCommit(true);
                }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }, 0, 36000);
    }

    /**
     * Returns a copy, so callers cannot change the shared category list.
     */
    public List<WCategory> getCategories() {
        return new ArrayList<>(categories);
    }

    public PlayerWarpsPlugin getPlugin() {
        return plugin;
    }

    @Override
    public Warp getPlayerWarp(String warpName) {
        // Colour codes are stripped and matching ignores case, so the first warp whose name
        // matches case-insensitively is returned.
        final String name = ColorUtils.stripColor(warpName);
        return new ArrayList<>(warps).stream()
            .filter(w -> w.getWarpName().equalsIgnoreCase(name))
            .findFirst()
            .orElse(null);
    }

    public Warp getWarpById(long id) {
        return new ArrayList<>(warps).stream()
            .filter(w -> w.getID() == id)
            .findFirst()
            .orElse(null);
    }

    @Override
    public Warp getSponsorWarp(String id) {
        // Matches on the sponsor warp's ID, not the warp name; warps without sponsor data are
        // skipped.
        return new ArrayList<>(warps).stream()
            .filter(w -> w.getSponsorWarp() != null && w.getSponsorWarp().getID().equals(id))
            .findFirst()
            .orElse(null);
    }

    @Override
    public WLocation createWarpLocation(Location location) {
        return new WarpLocationImpl(location);
    }

    @Override
    public void createPlayerWarp(String warpName, WLocation location, WPlayer warpPlayer, WarpType warpType, CommandSender sender, Consumer<Warp> consumer) {
        if (warpName == null) {
            ActionUtils.debug("Attempted to create a warp with a null name.");
            return;
        }
        // The replacement token becomes a space before creation. For example, "my_shop" with the
        // default "_" creates "my shop".
        new WarpCreator(warpName.replace(this.spaceReplacement, " "), warpPlayer, location).create(sender, warpType, consumer);
    }

    @Override
    public void createSafePlayerWarp(String warpName, WLocation location, WPlayer warpPlayer, WarpType warpType, Player player, Consumer<Warp> consumer) {
        if (warpName == null) {
            ActionUtils.debug("Attempted to create a warp with a null name.");
            return;
        }
        // Same name handling as createPlayerWarp, but creation receives the Player rather than a
        // generic sender.
        new WarpCreator(warpName.replace(this.spaceReplacement, " "), warpPlayer, location).create(player, warpType, consumer);
    }

    public boolean isInvalidWarpName(String name) {
        final String warpName = ColorUtils.stripColor(name);
        // Strips colours and compares case-insensitively over a copy of the invalid-name list.
        return new ArrayList<>(invalidWarpNames).stream().anyMatch(invalidName -> invalidName.equalsIgnoreCase(warpName));
    }

    @Override
    public WCategory getWarpCategory(String catName) {
        // Matching ignores case; a null name returns null without searching.
        if (catName == null) return null;
        return categories.stream().filter(c -> c.getName().equalsIgnoreCase(catName)).findFirst().orElse(null);
    }

    /**
     * Falls back to the first category when the category handler is disabled or the configured
     * default is unknown; this needs at least one category to exist.
     */
    public WCategory getDefaultCategory() {
        final WCategory category = this.getWarpCategory(ConfigManager.getCategoryConfig().getString("category.default"));
        if (!this.sponsorManager.getCategoryHandler().isEnabled() || category == null) {
            return this.categories.get(0);
        }
        return category;
    }

    @Override
    public WPlayer getWarpPlayer(UUID uuid) {
        // Returns null for a null UUID or once pluginEnabled holds null; otherwise it finds the
        // cached player or creates, caches and returns a new one.
        if (uuid == null || WarpStorage.pluginEnabled.get() == null) return null;
        return new ArrayList<>(warpPlayers).stream()
            .filter(player -> player.getUUID().equals(uuid))
            .findFirst()
            .orElseGet(() -> {
                WPlayer warpPlayer = new WarpPlayerImpl(uuid);
                warpPlayers.add(warpPlayer);
                return warpPlayer;
            });
    }

    @Override
    public List<WPlayer> getWarpPlayers() {
        return new ArrayList<>(warpPlayers);
    }

    @Override
    public void sendMessage(CommandSender sender, String text) {
        ActionUtils.sendMessage(sender, text);
    }

    @Override
    public ItemStack createConfigItem(ConfigurationSection section, boolean glow) {
        return ConfigUtils.createItem(section, glow);
    }

    @Override
    public String getConsoleName() {
        // The console name is read from the default language and colour codes are applied.
        return ColorUtils.colorize(ConfigManager.getString(ConfigManager.getDefaultLang(), "lang.console-name"));
    }

    @Override
    public UUID getConsoleUUID() {
        // Uses the literal UUID when the language entry is missing; a malformed value makes
        // UUID.fromString throw IllegalArgumentException.
        return UUID.fromString(ConfigManager.getDefaultLang().getString("lang.console-uuid", "f78a4d8d-d51b-4b39-98a3-230f2de0c670"));
    }

    public String getSpaceReplacement() {
        return spaceReplacement;
    }
}
