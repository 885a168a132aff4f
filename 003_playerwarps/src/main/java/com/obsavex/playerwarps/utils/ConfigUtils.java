/*
 * Static fields hold the loaded files, so every ConfigUtils instance and every static getter
 * shares one set. load must run before the getters are used; until then they return null, except
 * that the default language name is "en". Language lookups chain PlayerProfile's cached choice,
 * then the languages map, then the default-language file. On reload, the menu and language maps
 * are built aside and then swapped in whole.
 */
package com.obsavex.playerwarps.utils;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.api.warp.WarpSortType;
import com.obsavex.playerwarps.profile.PlayerProfile;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Writes the default files into the data folder and holds them once loaded: config.yml,
 * commands.yml, category.yml, expansions.yml, lang/<language>.yml and menus/<menu>.yml.
 */
public final class ConfigUtils {

    /**
     * Each name is loaded from menus/<name>.yml and is the key that the menu getters below look up
     * in menus.
     */
    private static final List<String> MENUS = Arrays.asList("pwarp", "mywarps", "favourite", "visitedwarps",
            "visitedplayers", "managewarp", "confirm", "rate", "visitedit", "bannedplayers");

    /**
     * Null while debug output is off (settings.debug NONE or unknown).
     */
    public static LogLevel debugMode;

    private static FileConfiguration config;
    private static FileConfiguration commands;
    private static FileConfiguration category;
    private static FileConfiguration expansions;
    private static Map<String, FileConfiguration> menus = new HashMap<>();
    private static Map<String, FileConfiguration> languages = new HashMap<>();
    private static String defaultLanguage = "en";
    /**
     * Set by the first load and never reset, so a reload leaves it true.
     */
    private static boolean loaded;

    private final PlayerWarpsPlugin plugin;

    /**
     * The instance keeps only the plugin, for its data folder, resources and logger; everything it
     * loads goes into the static fields.
     */
    public ConfigUtils(PlayerWarpsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Loads every file, writing the missing defaults first, then runs then. Existing files are
     * never replaced.
     */
    public void load(boolean firstStart, Runnable then) {
        this.plugin.getLogger().info((firstStart ? "Loading" : "Reloading") + " the configuration files...");
        config = this.loadFile("config.yml");
        commands = this.loadFile("commands.yml");
        category = this.loadFile("category.yml");
        expansions = this.loadFile("expansions.yml");
        // Filled locally and assigned at the end, so readers during a reload keep seeing the
        // previous map until every menu is read.
        Map<String, FileConfiguration> menuFiles = new HashMap<>();
        for (String menu : MENUS) {
            menuFiles.put(menu, this.loadFile("menus/" + menu + ".yml"));
        }
        menus = menuFiles;

        // Needs config to be loaded on the line above; a missing key falls back to "en".
        defaultLanguage = config.getString("settings.language", "en");
        // Writes the bundled English file even when another default is set, so the folder scan
        // below always finds at least lang/en.yml when it is bundled.
        this.loadFile("lang/en.yml");
        // Every yml in lang/ is a language, named after its file: lang/de.yml is "de".
        Map<String, FileConfiguration> languageFiles = new HashMap<>();
        // listFiles returns null when the folder cannot be listed, which the loop below treats as
        // no files.
        File[] files = new File(this.plugin.getDataFolder(), "lang").listFiles((dir, name) -> name.endsWith(".yml"));
        for (File file : files == null ? new File[0] : files) {
            // The substring drops the four characters of ".yml" to get the language key.
            languageFiles.put(file.getName().substring(0, file.getName().length() - 4), YamlConfiguration.loadConfiguration(file));
        }
        // A default language with no file in lang/ still gets an entry, so getDefaultLang returns
        // a configuration rather than null.
        if (!languageFiles.containsKey(defaultLanguage)) languageFiles.put(defaultLanguage, this.loadFile("lang/" + defaultLanguage + ".yml"));
        languages = languageFiles;

        try {
            // The value is upper-cased before valueOf: "major" gives MAJOR. "none", or any name
            // that is not a constant, throws and leaves debug output off.
            debugMode = LogLevel.valueOf(config.getString("settings.debug", "NONE").toUpperCase());
        } catch (IllegalArgumentException e) {
            debugMode = null;
        }
        loaded = true;
        // Runs on the caller's thread, after all the fields above are set.
        then.run();
    }

    private FileConfiguration loadFile(String name) {
        File file = new File(this.plugin.getDataFolder(), name);
        // saveResource with false does not overwrite. When no resource is bundled under that name,
        // nothing is written and the file is read as it is.
        if (!file.exists() && this.plugin.getResource(name) != null) this.plugin.saveResource(name, false);
        return YamlConfiguration.loadConfiguration(file);
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * getConfig, getSettings and getSettingsConfig all return the same config.yml object.
     */
    public static FileConfiguration getConfig() {
        return config;
    }

    public static FileConfiguration getSettings() {
        return config;
    }

    public static FileConfiguration getSettingsConfig() {
        return config;
    }

    public static FileConfiguration getCommandsConfig() {
        return commands;
    }

    public static FileConfiguration getCategoryConfig() {
        return category;
    }

    public static FileConfiguration getCategories() {
        return category;
    }

    public static FileConfiguration getExpansionConfig() {
        return expansions;
    }

    public static FileConfiguration getPwarpConfig() {
        return menus.get("pwarp");
    }

    public static FileConfiguration getMyWarpsConfig() {
        return menus.get("mywarps");
    }

    public static FileConfiguration getFavouriteConfig() {
        return menus.get("favourite");
    }

    public static FileConfiguration getVisitedWarpsConfig() {
        return menus.get("visitedwarps");
    }

    public static FileConfiguration getVisitedPlayersConfig() {
        return menus.get("visitedplayers");
    }

    public static FileConfiguration getManageWarpConfig() {
        return menus.get("managewarp");
    }

    public static FileConfiguration getConfirmConfig() {
        return menus.get("confirm");
    }

    public static FileConfiguration getRateConfig() {
        return menus.get("rate");
    }

    public static FileConfiguration getVisitEditConfig() {
        return menus.get("visitedit");
    }

    public static FileConfiguration getBannedPlayersConfig() {
        return menus.get("bannedplayers");
    }

    /**
     * The names of the sort types whose settings.order-name entry is not empty.
     */
    public static List<String> getSortConfig() {
        // Depends on config, so it needs load to have run first.
        return WarpSortType.getVisibleOrders(config).stream().map(WarpSortType::name).collect(Collectors.toList());
    }

    public static FileConfiguration getDefaultLang() {
        // Before load the map is empty, so this returns null.
        return languages.get(defaultLanguage);
    }

    public static FileConfiguration getMessages() {
        return getDefaultLang();
    }

    public static FileConfiguration getLang() {
        return getDefaultLang();
    }

    /**
     * The language file the player chose, or the default one when they chose none, chose one
     * without a file, or the UUID is null.
     */
    public static FileConfiguration getLang(UUID uuid) {
        // For a player who chose "de" with lang/de.yml present, that file is returned; for one who
        // chose "fr" with no fr file, getOrDefault gives the default file.
        String language = uuid == null ? null : PlayerProfile.getStoredLanguage(uuid);
        return language == null ? getDefaultLang() : languages.getOrDefault(language, getDefaultLang());
    }

    public static FileConfiguration getLang(CommandSender sender) {
        // The console and other non-player senders always get the default language.
        return sender instanceof Player ? getLang(((Player) sender).getUniqueId()) : getDefaultLang();
    }

    public static FileConfiguration getLangConfig(UUID uuid) {
        return getLang(uuid);
    }

    public static FileConfiguration getLangConfig(CommandSender sender) {
        return getLang(sender);
    }

    public static FileConfiguration getLanguage(UUID uuid) {
        return getLang(uuid);
    }

    public static FileConfiguration getLanguage(CommandSender sender) {
        return getLang(sender);
    }

    public static FileConfiguration getLanguageConfig(CommandSender sender) {
        return getLang(sender);
    }

    public static FileConfiguration getLanguageSection(CommandSender sender) {
        return getLang(sender);
    }

    /**
     * Never null: a path missing from a language file is read from the default language, and a
     * path missing there too gives "".
     */
    public static String getString(ConfigurationSection section, String path) {
        String value = section.getString(path);
        // When section is itself the default language file, a missing path gives "" straight away.
        if (value == null) value = getDefaultLang().getString(path, "");
        return value;
    }

    public static String getMessage(ConfigurationSection section, String path) {
        return getString(section, path);
    }
}
