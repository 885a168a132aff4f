/*
 * Acts as the plugin's central API object: it loads configuration, builds the GUI and command
 * handlers, prepares the SQL schema, loads warps into memory and answers lookups for warps,
 * players and categories. The constructor must run first. It registers the GUI hooks, menus and
 * command error handlers. shutdown() then creates the category objects, opens the SQLite or MySQL
 * connection and creates or extends the tables. initTables() loads warps on an async task, sorts
 * them, starts the timers and finally runs the queued API listeners. The in-memory lists are
 * synchronized, and lookups read copies of them, so callers on any thread see a stable set.
 */
package com.obsavex.playerwarps.database;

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
import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.framework.core.CommandHandler;
import com.obsavex.playerwarps.framework.command.core.messages.error.ErrorMessage;
import com.obsavex.playerwarps.gui.GuiManager;
import com.obsavex.playerwarps.gui.core.handler.GuiHook;
import com.obsavex.playerwarps.gui.core.menu.GuiElement;
import com.obsavex.playerwarps.gui.core.menu.MenuInventory;
import com.obsavex.playerwarps.gui.menu.BannedPlayersMenu;
import com.obsavex.playerwarps.gui.menu.CategoryFeature;
import com.obsavex.playerwarps.gui.menu.ConfirmMenu;
import com.obsavex.playerwarps.gui.menu.FavouriteMenu;
import com.obsavex.playerwarps.gui.menu.ManageWarpMenu;
import com.obsavex.playerwarps.gui.menu.MyWarpsMenu;
import com.obsavex.playerwarps.gui.menu.PlayerWarpMenu;
import com.obsavex.playerwarps.gui.menu.RateMenu;
import com.obsavex.playerwarps.gui.menu.VisitEditMenu;
import com.obsavex.playerwarps.gui.menu.VisitedPlayersMenu;
import com.obsavex.playerwarps.gui.menu.VisitedWarpsMenu;
import com.obsavex.playerwarps.player.DatabasePlayer;
import com.obsavex.playerwarps.player.PlayerGuiState;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.ItemUtils;
import com.obsavex.playerwarps.utils.LogLevel;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.utils.SchedulerUtil;
import com.obsavex.playerwarps.utils.color.ColorUtils;
import com.obsavex.playerwarps.warp.CategoryImpl;
import com.obsavex.playerwarps.warp.PlayerWarp;
import com.obsavex.playerwarps.warp.SponsorWarpImpl;
import com.obsavex.playerwarps.warp.WarpLocation;
import com.obsavex.playerwarps.warp.WarpRentImpl;
import com.obsavex.playerwarps.warp.WarpSetter;
import com.obsavex.playerwarps.warp.WarpVisitImpl;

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

public class PlayerWarpsImpl extends PlayerWarpsAPI implements SqlConnectionProvider {

	/**
	 * Every loaded warp, kept in sorted order by sortWarps(). updateWarp replaces an entry in
	 * place so its position is kept.
	 */
	public final List<Warp> warps = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Names of warps skipped at load because their owner had no name or UUID. isInvalidWarpName
	 * reads them.
	 */
	private final List<String> invalidWarpNames = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Cache of player objects, filled lazily by getWarpPlayer and refreshed by updateWarpPlayer.
	 */
	private final List<WPlayer> warpPlayers = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Filled from the keys of category.category-items during shutdown(). getDefaultCategory falls
	 * back to its first entry.
	 */
	private final List<WCategory> categories = Collections.synchronizedList(new ArrayList<>());
	private final ItemRegistry guiHandler;
	private final ExpansionRegistryImpl expansionRegistry;
	private final CommandHandler commandHandler;
	private static PlayerWarpsImpl instance;
	private final PlayerWarpsPlugin plugin;
	private final String displaySpace;
	/**
	 * Set to true only after the async load in initTables completes without an exception.
	 */
	public boolean loaded;
	/**
	 * Stays null unless the MySQL setting is enabled.
	 */
	private MySqlServerSync database;
	private WarpSortType sortType;

	public PlayerWarpsImpl(final PlayerWarpsPlugin plugin) {
		this.plugin = plugin;
		// Stays false until initTables has run every queued API listener.
		initialized = false;
		instance = this;

		plugin.registerApi(this);
		new SponsorListenerRegistrar(plugin, this);
		expansionRegistry = new ExpansionRegistryImpl(plugin, this);

		// A missing setting makes getString return null, and toUpperCase then throws. An unknown
		// name makes valueOf throw. Both cases fall back to OLDEST_DATE.
		try {
			sortType = WarpSortType.valueOf(ConfigUtils.getConfig().getString("settings.order").toUpperCase());
		} catch(final Exception ex) {
			sortType = WarpSortType.OLDEST_DATE;
		}

		guiHandler = new ItemRegistry(new GuiManager(plugin).getRegistry()
				.register(GuiHook.SKULL_GEYSER_PREFIX, element -> {
					return ConfigUtils.getString(ConfigUtils.getPwarpConfig(), "pwarp.icon.skull-geyser-prefix");
				}).register(GuiHook.MENU_CACHE_KEY, player -> {
					final PlayerGuiState guiPlayer = (PlayerGuiState) getWarpPlayer(player.getUniqueId())
							.getGUIPlayer();
					return String.valueOf(this.getWarpSortType()) + guiPlayer.getCategory();
				}).register(GuiHook.MENU_OPEN_AFTER, element -> {
					final PlayerGuiState guiPlayer = (PlayerGuiState) getWarpPlayer(element.getPlayer().getUniqueId())
							.getGUIPlayer();
					guiPlayer.setOpenMenu(element.getMenuInventory().getMenu());

					final MenuInventory inventory = element.getMenuInventory();
					MessageSender.log("Menu opened after " + inventory.getTitle() + " with contents " + Arrays.toString(inventory.getInventory().getContents()), LogLevel.MAJOR);
				}).register(GuiHook.MENU_OPEN_BEFORE, element -> {
					final MenuInventory inventory = element.getMenuInventory();
					MessageSender.log("Menu opened before " + inventory.getTitle() + " with contents " + Arrays.toString(inventory.getInventory().getContents()), LogLevel.MAJOR);
				}).register(GuiHook.DEBUG_MESSAGE, MessageSender::debug)
				.register(GuiHook.MENU_CLOSE, element -> {
					final Player player = element.getPlayer();
					final PlayerGuiState guiPlayer = (PlayerGuiState) getWarpPlayer(element.getPlayer().getUniqueId())
							.getGUIPlayer();
					// Menu state is only updated when the closed inventory belongs to the menu
					// manager.
					boolean flag = getGuiHandler().getMenuManager().isManagedInventory(((InventoryCloseEvent) element.getEvent()).getInventory());

					if (flag) {
						if (element.getMenuInventory() != null) {
							final GuiElement lastGui = element.getMenuInventory()
									.getMenu();
							guiPlayer.setOpenMenu(null);
							if (lastGui == null) {
								guiPlayer.setLastMenu(null);
							} else if (!lastGui.equals(guiPlayer.getLastMenu())) {
								guiPlayer.setLastMenu(lastGui);
							}
						}
					}
					// A non-null "generic" variable marks a close where the player's GUI state
					// must be kept. Otherwise, all per-player GUI state below is reset.
					flag = GuiHook.MENU_CLOSE.getVariable("generic") != null;
					// The search is cleared when the close is not generic, or when the last menu
					// was the home menu. Leaving the home menu therefore always drops the search
					// filter.
					if (!flag || guiPlayer.getLastMenu() != null && guiPlayer.getLastMenu().equals(guiPlayer.getHomeMenu())) {
						guiPlayer.setSearch(null);
					}
					if (flag) {
						// Generic closes only resync the client inventory and keep the search,
						// warps and selections for the next menu.
						player.updateInventory();
						return;
					}
					// Non-generic close: wipes search, sort, open menu, warp list, last menu and
					// selections, and marks the state ready.
					guiPlayer.setSearch(null);
					guiPlayer.setSortType((WarpSortType) null);
					guiPlayer.setOpenMenu((GuiElement) null);
					guiPlayer.setWarps(null);
					guiPlayer.setLastMenu((GuiElement) null);
					guiPlayer.setReady(true);
					guiPlayer.setSelectedPlayers(null);
				}).build());
		
		this.guiHandler.addMenu(new CategoryFeature(ConfigUtils.getCategoryConfig().getConfigurationSection("category")));
		this.guiHandler.addMenu(new ConfirmMenu(ConfigUtils.getConfirmConfig().getConfigurationSection("confirm")));
		this.guiHandler.addMenu(new FavouriteMenu(ConfigUtils.getFavouriteConfig().getConfigurationSection("favourite")));
		this.guiHandler.addMenu(new ManageWarpMenu(ConfigUtils.getManageWarpConfig().getConfigurationSection("managewarp")));
		this.guiHandler.addMenu(new MyWarpsMenu(ConfigUtils.getMyWarpsConfig().getConfigurationSection("mywarps")));
		this.guiHandler.addMenu(new PlayerWarpMenu(ConfigUtils.getPwarpConfig().getConfigurationSection("pwarp")));
		this.guiHandler.addMenu(new RateMenu(ConfigUtils.getRateConfig().getConfigurationSection("rate")));
		this.guiHandler.addMenu(new VisitEditMenu(ConfigUtils.getVisitEditConfig().getConfigurationSection("visitedit")));
		this.guiHandler.addMenu(new VisitedPlayersMenu(ConfigUtils.getVisitedPlayersConfig().getConfigurationSection("visitedplayers")));
		this.guiHandler.addMenu(new VisitedWarpsMenu(ConfigUtils.getVisitedWarpsConfig().getConfigurationSection("visitedwarps")));
		this.guiHandler.addMenu(new BannedPlayersMenu(ConfigUtils.getBannedPlayersConfig().getConfigurationSection("bannedplayers")));

		this.commandHandler = new CommandHandler(plugin, PlayerWarps.class)
				.getErrorSender()
				.setHandler(ErrorMessage.NO_PERMISSION, ctx -> {
					// The permissions variable is a ", "-separated list. Each entry is tried as a
					// per-permission language key. For "pw.a, pw.b", lang.no-permission.pw.a is
					// tried first, then pw.b, and the first one found wins.
					final String reason = ErrorMessage.NO_PERMISSION.getVariable("reason");
					final String permissions = ErrorMessage.NO_PERMISSION.getVariable("permissions");
					String message = null;
					final UUID uuid = ctx.getSender() instanceof Player ?
							((Player)ctx.getSender()).getUniqueId() : null;
					for (final String permission : permissions == null ?
							new String[] {} : permissions.split(", ")) {
						message = ConfigUtils.getLang(uuid).getString("lang.no-permission." + permission);
						if (message != null) break;
					} MessageSender.send(ctx.getSender(), (message == null ? 
							ConfigUtils.getString(ConfigUtils.getLang(uuid), "lang.errors.no-permission") : message)
							.replace("%permission%", permissions == null ? "" : permissions)
							.replace("%reason%", reason == null ? "" : reason));
				}).setHandler(ErrorMessage.HELP, ctx -> {
					// Players get the help-player list and the console gets help-console. Each
					// line has %cmd% replaced by the label the command was typed with.
					final List<String> defaultMessages = ConfigUtils.getLang(ctx
							.getSender() instanceof Player ? ((Player)ctx
									.getSender()).getUniqueId() : null)
							.getStringList("lang." + (ctx.getSender() 
											instanceof Player ? 
													"help-player" : "help-console"));
					for (final String message : defaultMessages) {
						MessageSender.send(ctx.getSender(), message.replace("%cmd%", ctx.getLabel()));
					}
				}).setHandler(ErrorMessage.INCORRECT_SYNTAX, ctx -> {
					// The subcommand's syntax is shown when a subcommand was matched, else the
					// root command's syntax. The quoted default text is used when the language key
					// is missing.
					final boolean sub = ctx.getSubCommand() != null;
					final UUID uuid = ctx.getSender() instanceof Player ?
							((Player)ctx.getSender()).getUniqueId() : null;
					MessageSender.send(ctx.getSender(), ConfigUtils.getLang(uuid)
							.getString("lang.errors.command-syntax", "%prefix% &cIncorrect syntax, use:\n%syntax%")
							.replace("%syntax%", sub ? ctx.getSubCommand().getSyntax(ctx) : ctx.getCommand().getSyntax(ctx)));
				}).setHandler(ErrorMessage.PLAYER_ONLY, ctx -> {
					// This error means the sender is not a player, so there is no UUID to choose a
					// language by, and the default language file is used.
					MessageSender.send(ctx.getSender(), ConfigUtils.getString(ConfigUtils.getDefaultLang(), "lang.errors.player-only"));
				}).setHandler(ErrorMessage.CONSOLE_ONLY, ctx -> {
					final UUID uuid = ctx.getSender() instanceof Player ?
							((Player)ctx.getSender()).getUniqueId() : null;
					MessageSender.send(ctx.getSender(), ConfigUtils.getString(ConfigUtils.getLang(uuid), "lang.errors.console-only"));
				})
				.build()
				.registerCommands();

		// Configures skull textures from the pwarp icon setting and from classes looked up by name
		// through the reflection helper.
		com.obsavex.playerwarps.gui.core.util.SkullTextures.setup(ConfigUtils.getString(ConfigUtils.getPwarpConfig(), "pwarp.icon.skull-skin-handler"), 
				com.obsavex.playerwarps.framework.core.util.ReflectionUtils.findClass("CraftServer"), 
				ItemUtils.SKULL_ITEM, 
				com.obsavex.playerwarps.framework.core.util.ReflectionUtils.findClassOrFallback("GameProfileSerializer", "nbt.GameProfileSerializer"));


		// This text stands in for a space in typed warp names. With the default "_", "my_shop"
		// becomes "my shop" in createPlayerWarp.
		displaySpace = ConfigUtils.getConfig()
				.getString("settings.set.display-space", "_");
	}

	@Override
	public void shutdown() {
		// Despite its name, this sets up categories, the database connection and the schema. It
		// must run before initTables, which reads from the connection.
		File dataFolder = plugin.getDataFolder();
		dataFolder = new File(dataFolder + File.separator + "data");

		final ConfigurationSection itemsSection = ConfigUtils.getCategoryConfig().getConfigurationSection("category.category-items");
		// Thrown outside the try block, so a missing category-items section escapes to the caller
		// instead of only being printed.
		if (itemsSection == null) {
			throw new NullPointerException("The plugin is not configured correctly, please check the " + "category-items section in the category.yml file.");
		}

		try {
			itemsSection
					.getKeys(false)
					.forEach(key -> this.categories.add(new CategoryImpl(key)));

			// Creates online database if MySQL is the connection type.
			if (ConfigUtils.getConfig().getBoolean("settings.database.mysql.enabled")) {
				database = new MySqlServerSync(plugin, this);
			} else {
				MessageSender.log("SQLite database is enabling...");
				// If file does not exist, create file
				File file = new File(dataFolder, "database.db");
				if (!file.exists()) {
					// SQLite needs the file and its data folder to exist before openConnection.
					file.getParentFile().mkdirs();
					file.createNewFile();
				}

				// Marks the connection type as SQLite. The table SQL below and createWarpLocation
				// read this flag.
				mysqlEnabled.set(false);
				openConnection();
			}

			// data.json holds the last random-sort time that scheduleRandomSort reads and writes.
			File file = new File(dataFolder, "data.json");
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}

			final Connection connection = getConnection();
			final List<String> tables = new ArrayList<>();
			 // "AUTO" plus "_" plus "INCREMENT" gives MySQL's AUTO_INCREMENT. Without the
			 // underscore it gives SQLite's AUTOINCREMENT.
			 tables.add("playerwarps_warps" + "(id INTEGER PRIMARY KEY AUTO"+ (mysqlEnabled.get() ? "_" : "") + "INCREMENT, name LONGTEXT, uuid LONGTEXT, world LONGTEXT, x DOUBLE, y DOUBLE, z DOUBLE, pitch FLOAT, yaw FLOAT, description LONGTEXT, visits LONGTEXT, visited_boosted LONGTEXT, visited LONGTEXT, date LONG, icon LONGTEXT, category LONGTEXT, locked LONGTEXT, cost INT, paid LONGTEXT, password LONGTEXT, last_rent LONG, banned LONGTEXT, whitelisted LONGTEXT, whitelist_enabled BOOLEAN, sponsor LONGTEXT, type LONGTEXT, random_sort LONG, earned_rate_rewards LONGTEXT)");
			 tables.add("playerwarps_rates" + "(id INTEGER PRIMARY KEY AUTO"+ (mysqlEnabled.get() ? "_" : "") +"INCREMENT, warp_id LONG, uuid LONGTEXT, rate INT, description LONGTEXT)");
			 // The players table's extra columns: Cooldown's "cooldown" and PlayerProfile's "language".
			 cachedValues.put(getDatabaseType(), "cooldown LONGTEXT, language LONGTEXT");
			 tables.add(getDatabaseType() + "(uuid VARCHAR(191), name LONGTEXT, last_played LONG, visited_warps LONGTEXT, favourite_warps LONGTEXT, messages LONGTEXT, sponsor_cooldown LONG, static_warps LONG, logs LONGTEXT, earned_rate_rewards LONGTEXT, " + cachedValues.get(getDatabaseType()) + ", PRIMARY KEY(uuid))");
		
			for (String table : tables) {
				try (PreparedStatement createStatement = connection.prepareStatement("CREATE TABLE IF NOT EXISTS " + table)) {
					createStatement.execute();
				}

				// Try to add every column so tables created by older versions get the missing ones
				String[] schemaList = table.split("s\\(");
				String[] warpsList = schemaList[1].split(",");
				// Each comma-separated column definition is added with ALTER TABLE. A failure,
				// such as a column that already exists, is ignored, so existing tables gain only
				// new columns.
				for (int i = 0; i < warpsList.length; i++) {
					String schema = warpsList[i].trim();

					// The primary key is not a column
					if (schema.contains("PRIMARY KEY")) continue;

					try (PreparedStatement alterStatement = connection.prepareStatement("ALTER TABLE " + schemaList[0] + "s " +
										"ADD COLUMN " + (schema.endsWith(")") && i + 1 == warpsList.length ? schema.substring(0, schema.length() - 1) : schema)
								)) {
						alterStatement.execute();
					} catch (Exception ignored) {}
				}
			}

			// Give warps without a type the normal type
			try {
				// Rows from tables created before the type column existed get NORMAL, so later
				// code never sees a null type.
				connection.prepareStatement("UPDATE "
						+ "playerwarps_warps " + "SET " +
						"type = 'NORMAL' WHERE type IS NULL").execute();
			} catch (Exception ignored) {}

			// The following columns are only needed for MySQL.
			if (!mysqlEnabled.get()) return;
			try {
				connection.prepareStatement("ALTER TABLE playerwarps_warps ADD COLUMN server LONGTEXT")
						.execute();
			} catch (Exception ignored) {}
			try {
				connection.prepareStatement("ALTER TABLE playerwarps_players ADD COLUMN pending_warp LONGTEXT")
						.execute();
			} catch (Exception ignored) {}

			// When enabled, a repeating task raises reconnectFlag on each run. The task cancels
			// itself once no connection is held.
			if (ConfigUtils.getConfig().getBoolean("settings.database.mysql.close")) {
				try {
					SchedulerUtil.runTimer(plugin, warp -> {
						if (connectionRef.get() == null) {
							warp.cancel();
							return;
						}
						reconnectFlag.set(true);
					}, 18000, 18000);
				} catch (Exception ignored) {
				}
			}

		} catch(final Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public String getDatabaseType() {
		// This name is both the players table name and the key for its extra columns in
		// cachedValues.
		return "playerwarps_players";
	}

	@Override
	public void initTables() {
		// This publishes this object as the API instance before loading, so API users can reach it
		// during the async load.
		PlayerWarpsAPI.instance = this;
		// Loading runs off the main thread. Warps become visible in the list one by one while the
		// loop runs, and loaded only turns true at the end.
		Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
			boolean worldPurgeEnabled = ConfigUtils.getConfig()
					.getBoolean("settings.remove.world-purge.enabled");
			List<String> worldExempt = ConfigUtils.getConfig()
					.getStringList("settings.remove.world-purge.restricted-worlds");

			try {
				if (mysqlEnabled.get()) {
					// With MySQL, the update timer starts before the warps are read.
					getDatabase().startUpdateTimer();
				}

				MessageSender.log("Loading player warps...");
				try (final PreparedStatement statement = this.getConnection()
						.prepareStatement("SELECT id, name FROM playerwarps_warps");
						final ResultSet set = statement.executeQuery()) {
				while(set.next()) {
					// Each row's id is used to construct its warp object, and only the name is
					// read here for the log message.
					PlayerWarp playerWarp = new PlayerWarp(set.getLong("id"));
					WLocation warpLocation = playerWarp.getWarpLocation();
					WPlayer warpPlayer = playerWarp.getWarpPlayer();
					
					String nullWarpName = set.getString("name");

					if (!validateWarp(
							playerWarp,
							warpLocation,
							warpPlayer,
							nullWarpName)
					) continue;

					// If the warp world has been removed
					if (worldPurgeEnabled
							&& !worldExempt.contains(warpLocation.getWorld())
							&& warpLocation.getBukkitWorld() == null) {
						MessageSender.debug("Purging " + playerWarp.getWarpName() + " as the world has been deleted due to the config setting.");
						playerWarp.removeWarp(false, Bukkit.getConsoleSender());
						continue;
					}

					MessageSender.debug("Currently loading warp: " + playerWarp.getWarpName());
					this.warps.add(playerWarp);
				}
				}
			} catch(final Exception ex) {
				// Any load failure returns here, so sorting, the timers, loaded = true and the API
				// listeners are all skipped.
				ex.printStackTrace();
				return;
			}

			this.sortWarps();
			this.scheduleRandomSort();
			this.loaded = true;
			this.expansionRegistry.executeExpansionAction(WMapAddon.class, WMapAddon::addNewWarps);
			WarpRentImpl.startRentTimer();
			WarpVisitImpl.schedulePurge();
			
			// Purge every warp, spread out by 6 ticks each
			AtomicInteger delay = new AtomicInteger();
			// Each warp's purge is delayed 6 ticks more than the last. Three warps run at ticks 0,
			// 6 and 12, which spreads the work across ticks.
			this.getPlayerWarps(true)
					.forEach(warp -> Bukkit.getScheduler().runTaskLater(this.plugin, warp::purge, delay.getAndAdd(6)));

			// Create the automatic sponsor warps that don't exist yet
			final ConfigurationSection section = ConfigUtils.getCategoryConfig()
					.getConfigurationSection("category.sponsor-items");
			// Each key under sponsor-items is a sponsor ID. Its auto value is read as
			// "enabled:..." and only the part before the first colon is parsed. With "true:x", a
			// sponsor warp is created if one with that ID doesn't exist.
			for (String issuerUUID : section == null ? Collections.<String>emptyList() : section.getKeys(false)) {
				String autoAssignment = ConfigUtils.getString(section, issuerUUID + ".auto");
				boolean autoEnabled = Boolean.parseBoolean(autoAssignment.split(":")[0]);
				if (!autoEnabled || getSponsorWarp(issuerUUID) != null)
					continue;

				new SponsorWarpImpl(issuerUUID, null).assignAutomatic();
			}

			// Each queued listener runs in its own try, so one failing listener doesn't stop the
			// rest or the initialized flag.
			for (Consumer<PlayerWarpsAPI> apiAction : apis) {
				try {
					apiAction.accept(this);
				} catch (final Throwable throwable) {
					throwable.printStackTrace();
				}
			}
			this.initialized = true;

			if (apis.size() == 0)
				return;

			MessageSender.log(apis.size() + " plugins have just listened for the " + this.plugin.getName() + " API");
			// Listeners are cleared after this single run.
			apis.clear();
		});
	}

	public boolean validateWarp(
			PlayerWarp playerWarp,
			WLocation warpLocation,
			WPlayer warpPlayer,
			String nullWarpName)
	{
		// The check fails only when an owner exists but lacks a name or UUID. A warp with no owner
		// object passes it.
		if (warpPlayer != null && (warpPlayer.getName() == null
				|| warpPlayer.getUUID() == null)) {

			MessageSender.debug("The owner of the warp "
							+ playerWarp.getWarpName() + " has"
							+ " not logged on before, have "
							+ "you deleted the world data of the"
							+ " player?");
			this.invalidWarpNames.add(playerWarp.getWarpName());
			return false;
		}

		// A null location means the warp object is unusable. It is logged and skipped, and unlike
		// the owner case, its name is not recorded as invalid.
		if (warpLocation == null) {
			MessageSender.log("The requested warp from the database loader ("
					+ nullWarpName + ") " + "doesn't match up from the player"
							+ " warp object (" + playerWarp.getWarpName() +
							"), is your data" + " corrupted?");
			return false;
		}

		return true;
	}

	public MySqlServerSync getDatabase() {
		return this.database;
	}

	public ItemRegistry getGuiHandler() {
		return this.guiHandler;
	}

	@Override
	public ExpansionRegistry getExpansionRegistry() {
		return this.expansionRegistry;
	}

	@Override
	public CommandRegistry getCommandRegistry() {
		// Picks the registered command whose name matches the configured command name, cast to the
		// registry type. Returns null if none matches.
		return (CommandRegistry) this.commandHandler.getCommands().stream()
				.filter(i -> i.getName().equals(CommandConfig.getCommandName()))
				.findFirst()
				.orElse(null);
	}

	@Override
	public WarpSortType getWarpSortType() {
		return this.sortType;
	}

	public CommandHandler getCommandHandler() {
		return this.commandHandler;
	}

	public static PlayerWarpsImpl getInstance() {
		return instance;
	}

	@Override
	public List<Warp> getPlayerWarps(final boolean full) {
		return this.filterWarps(full, null);
	}

	/**
	 * The predicate removes warps rather than keeping them: warps for which it returns true are
	 * dropped. When full is false, locked warps are dropped too. With full true and a null
	 * predicate, the result is an unfiltered copy.
	 */
	public List<Warp> filterWarps(final boolean full, final Predicate<Warp> predicate) {
		// This works on a copy, so removals never touch the shared list.
		final List<Warp> warps = new ArrayList<>(this.warps);
		if (!full || predicate != null) {
			warps.removeIf(warp -> {
				if (!full)
					if (warp.isWarpLocked())
						return true;
				return predicate != null && predicate.test(warp);
			});
		}
		return warps;
	}

	@Override
	public Warp updateWarp(long id) {
		Warp oldWarp = getWarpById(id);
		Warp newWarp = new PlayerWarp(id);
		if (oldWarp != null) {
			if (newWarp.getWarpLocation() == null) {
				this.warps.remove(oldWarp);
				return null;
			}
			this.warps.set(this.warps.indexOf(oldWarp), newWarp);
			return newWarp;
		}
		if (newWarp.getWarpLocation() == null) {
			return null;
		}
		this.warps.add(newWarp);
		return newWarp;
	}

	@Override
	public WPlayer updateWarpPlayer(UUID uuid) {
		WPlayer oldPlayer = this.getWarpPlayers().stream().filter(i -> i.getUUID().equals(uuid)).findFirst().orElse(null);
		if (oldPlayer == null)
			return null;

		this.warpPlayers.remove(oldPlayer);
		WPlayer newPlayer = new DatabasePlayer(uuid);

		this.warpPlayers.add(newPlayer);
		return newPlayer;
	}

	public void sortWarps() {
		// Uses the warps' natural ordering.
		Collections.sort(this.warps);
	}

	public void scheduleRandomSort() {
		// The file path matches the data.json created in shutdown().
		File file = new File(this.plugin.getDataFolder() + File.separator + "data", "data.json");

		final PlayerWarpsImpl warp = this;
		long seconds = ConfigUtils.getConfig().getInt("settings.order-random-time", -1);
		// A setting of -1, the default, disables random ordering entirely.
		if (seconds == -1) return;
		SchedulerUtil.runTimer(this.plugin, impl -> {
			try {
				// Once a newer API object has replaced this one, the old timer cancels itself.
				if (!getInstance().equals(warp)) {
					impl.cancel();
					MessageSender.debug("Randomly sort timer has been stopped.");
					return;
				}
				JsonObject jsonObject = new JsonObject();

				// Read json for random sort timer.
				long time = 0;
				try {
					try (FileReader fileReader = new FileReader(file)) {
						jsonObject = new JsonParser().parse(fileReader).getAsJsonObject();
					}

					// A missing or unreadable file or key leaves time at 0, so the first run
					// always shuffles.
					time = jsonObject.get("randomlySortTime").getAsLong();
				} catch (final Exception ignored) {
				}

				long millis = System.currentTimeMillis();
				long millisChecker = millis - time;
				// This returns early until the configured number of seconds has passed. With 3600
				// seconds, last = 1,000,000 ms and now = 4,000,000 ms, the gap of 3,000,000 ms is
				// below 3,600,000, so nothing happens.
				if (millisChecker < seconds * 1000) return;

				// The new time is written before shuffling, so the interval counts from this run
				// even if the database update fails.
				FileWriter fileWriter = new FileWriter(file);
				jsonObject.addProperty("randomlySortTime", millis);

				fileWriter.write(jsonObject.toString());
				fileWriter.close();

				// Randomly generate an order for every warp
				List<Warp> sortedWarps = this.getPlayerWarps(true);
				Random random = new Random();
				Connection connection = this.getConnection();
				try (PreparedStatement statement = connection.prepareStatement(
						"UPDATE playerwarps_warps SET random_sort = ?" + " WHERE " + "id = ?")) {

				List<Integer> orders = new ArrayList<>();
				for (Warp sortedWarp : sortedWarps) {
					int randomSort;
					do {
						// This draws from 0 to size inclusive, which is one more value than there
						// are warps, and retries until the value is unused. Every warp therefore
						// gets a distinct random_sort value.
						randomSort = random.nextInt(sortedWarps.size() + 1);
					} while (orders.contains(randomSort));
					orders.add(randomSort);
					sortedWarp.setRandomSort(randomSort);

					statement.setInt(1, randomSort);
					statement.setLong(2, sortedWarp.getID());
					statement.addBatch();
				}
				orders.clear();
				// All updates go in one transaction. Auto-commit is restored in finally even when
				// the batch fails.
				connection.setAutoCommit(false);
				try {
					statement.executeBatch();
					connection.commit();
				} finally {
					connection.setAutoCommit(true);
				}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}, 0, 60 * 10 * 60);
	}

	public List<WCategory> getWarpCategories() {
		// Returns a copy, so callers can't change the shared category list.
		return new ArrayList<>(this.categories);
	}

	public List<WCategory> getCategories() {
		return getWarpCategories();
	}

	public PlayerWarpsPlugin getPlugin() {
		return this.plugin;
	}

	@Override
	public Warp getPlayerWarp(final String name) {
		final String strippedName = ColorUtils.strip(name);
		// Colour codes are stripped from the query and compared case-insensitively. A coloured
		// name typed by a player still matches, and the first match in list order wins.
		return new ArrayList<>(this.warps).stream().filter(i -> i.getWarpName().equalsIgnoreCase(strippedName)).findFirst().orElse(null);
	}

	public Warp getWarpById(final long id) {
		return new ArrayList<>(this.warps).stream().filter(i -> i.getID() == id).findFirst().orElse(null);
	}

	@Override
	public Warp getSponsorWarp(final String sponsorName) {
		// Matches on the sponsor's ID, which initTables passes as the config key.
		return new ArrayList<>(this.warps).stream().filter(i -> i.getSponsorWarp() != null && i.getSponsorWarp().getID().equals(sponsorName)).findFirst().orElse(null);
	}

	@Override
	public WLocation createWarpLocation(final Location location, final String serverName) {
		return new WarpLocation(location, serverName);
	}

	@Override
	public WLocation createWarpLocation(final Location location) {
		// A server name is attached only with MySQL and a non-empty configured name. Otherwise it
		// is null.
		return this.createWarpLocation(location, mysqlEnabled.get() && !this.database.serverName.isEmpty() ? this.database.serverName : null);
	}

	@Override
	public void createPlayerWarp(final String name, final WLocation location, final WPlayer owner, final WarpType type, final CommandSender sender, final Consumer<Warp> consumer) {
		if(name == null) {
			MessageSender.debug("Attempted to create a warp with a null name.");
			return;
		}
		
		// The display-space character is turned into real spaces before the warp is set.
		new WarpSetter(name.replace(displaySpace, " "), owner, location).createWarpAsync(sender, type, consumer);
	}

	@Override
	public void createSafePlayerWarp(String warpName, WLocation location, WPlayer warpPlayer, WarpType type, Player player, Consumer<Warp> consumer) {
		if(warpName == null) {
			MessageSender.debug("Attempted to create a warp with a null name.");
			return;
		}

		// Same name handling as createPlayerWarp, but it takes a Player and calls setWarp instead
		// of createWarpAsync.
		new WarpSetter(warpName.replace(displaySpace, " "), warpPlayer, location).setWarp(player, type, consumer);
	}

	public boolean isInvalidWarpName(final String name) {
		final String strippedName = ColorUtils.strip(name);
		// Uses the same colour stripping and case-insensitive comparison as getPlayerWarp.
		return new ArrayList<>(this.invalidWarpNames).stream().anyMatch(invalidName -> invalidName.equalsIgnoreCase(strippedName));
	}

	@Override
	public WCategory getWarpCategory(final String name) {
		if(name == null) return null;

		return this.categories.stream().filter(i -> i.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
	}

	public WCategory getDefaultCategory() {
		// Falls back to the first category when the configured default is unknown or the category
		// menu is disabled. This requires at least one category to have been loaded in shutdown().
		return (this.getWarpCategory(ConfigUtils.getCategoryConfig().getString("category.default"))
				== null || !this.guiHandler.getMenu(CategoryFeature.class).isEnabled())
				? this.categories.get(0)
				: this.getWarpCategory(ConfigUtils.getCategoryConfig().getString("category.default"));
	}

	@Override
	public WPlayer getWarpPlayer(final UUID uuid) {
		// Returns null before any connection exists, so callers must handle null during startup.
		if (connectionRef.get() == null) {
			return null;
		} else if (uuid == null) {
			return null;
		}
		
		// Holding the list's lock makes the find-or-create atomic, so two threads asking for the
		// same UUID can't both add a DatabasePlayer.
		synchronized (this.warpPlayers) {
		return new ArrayList<>(this.warpPlayers).stream()
				.filter(warpPlayer -> warpPlayer.getUUID().equals(uuid)).findFirst().orElseGet(() -> {
					DatabasePlayer dbPlayer = new DatabasePlayer(uuid);
					this.warpPlayers.add(dbPlayer);
					return dbPlayer;
				});
		}
	}

	@Override
	public List<WPlayer> getWarpPlayers() {
		return new ArrayList<>(this.warpPlayers);
	}

	@Override
	public void sendMessage(CommandSender receiver, String message) {
		MessageSender.send(receiver, message);
	}

	@Override
	public ItemStack createConfigItem(ConfigurationSection configurationSection, boolean focusCheck) {
		return ItemUtils.createItem(configurationSection, focusCheck);
	}

	@Override
	public String getConsoleName() {
		return ColorUtils.colorize(ConfigUtils.getString(ConfigUtils.getDefaultLang(), "lang.console-name"));
	}

	@Override
	public UUID getConsoleUUID() {
		// A fixed UUID is used when the language file has no console-uuid.
		return UUID.fromString(ConfigUtils.getDefaultLang().getString("lang.console-uuid", "f78a4d8d-d51b-4b39-98a3-230f2de0c670"));
	}

	public String getDisplaySpace() {
		return displaySpace;
	}
}
