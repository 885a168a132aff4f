/*
 * Holds the one MainCommand given to setCommands and hands it out through several getters, which
 * all return that same instance. It also reads the commands config and the main command's name
 * from config.yml, and picks the warps a sender may act on. getOwnedWarps decides that list, and
 * the four other warp getters all delegate to it unchanged. Every command getter returns null
 * until setCommands has run.
 */
package com.obsavex.playerwarps.commands;

import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.framework.command.core.base.BaseCommand;
import com.obsavex.playerwarps.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * The commands file (commands.yml) and the root command the sub commands attach to.
 */
public final class CommandConfig {

    /**
     * Set only by setCommands and never cleared here; each BaseCommand getter below returns this
     * same field.
     */
    private static MainCommand mainCommand;

    /**
     * Only static members, so no instance is ever made.
     */
    private CommandConfig() {
    }

    public static FileConfiguration getConfig() {
        // Fetched from ConfigUtils on every call rather than cached, so callers see whatever
        // config ConfigUtils currently holds.
        return ConfigUtils.getCommandsConfig();
    }

    /**
     * The main root's name, settings.main-command in config.yml.
     */
    public static String getCommandName() {
        return ConfigUtils.getString(ConfigUtils.getConfig(), "settings.main-command");
    }

    public static void setCommands(MainCommand main) {
        mainCommand = main;
    }

    public static MainCommand getMainCommand() {
        return mainCommand;
    }

    public static BaseCommand getCommandManager() {
        return mainCommand;
    }

    public static BaseCommand getCommandOptions() {
        return mainCommand;
    }

    public static BaseCommand getOptions() {
        return mainCommand;
    }

    public static BaseCommand getPrefix() {
        return mainCommand;
    }

    /**
     * The admin commands sit under the main command too ("/pw reload").
     */
    public static BaseCommand getAdminConfig() {
        return mainCommand;
    }

    /**
     * Every warp for holders of adminPermission, otherwise the player's own warps; none for a
     * console without it.
     */
    public static List<Warp> getOwnedWarps(CommandSender sender, String adminPermission) {
        PlayerWarpsImpl warpManager = PlayerWarpsImpl.getInstance();
        // The permission check comes before the sender type check, so a console that holds
        // adminPermission still gets every warp.
        if (sender.hasPermission(adminPermission)) return warpManager.getPlayerWarps(true);
        if (!(sender instanceof Player)) return new ArrayList<>();
        // A player with no WPlayer record gets an empty list rather than null, so callers can
        // iterate without a check.
        WPlayer player = warpManager.getWarpPlayer(((Player) sender).getUniqueId());
        return player == null ? new ArrayList<>() : player.getWarps(true);
    }

    /**
     * This and the three getters below give exactly the result of getOwnedWarps, with no extra
     * filtering.
     */
    public static List<Warp> getAccessibleWarps(CommandSender sender, String adminPermission) {
        return getOwnedWarps(sender, adminPermission);
    }

    public static List<Warp> getManageableWarps(CommandSender sender, String adminPermission) {
        return getOwnedWarps(sender, adminPermission);
    }

    public static List<Warp> getEditableWarps(CommandSender sender, String adminPermission) {
        return getOwnedWarps(sender, adminPermission);
    }

    public static List<Warp> getWarpsWithPermission(CommandSender sender, String adminPermission) {
        return getOwnedWarps(sender, adminPermission);
    }
}
