/*
 * Defines the calls other plug-ins use to look up and create warps, players and categories and to
 * reach expansions and commands; a subclass supplies every body. Callers reach it through the
 * static instance, which is null until assigned. The consumer form of getInstance either runs the
 * action at once on the calling thread or adds it to the shared apis list. That list is
 * synchronized so adds from several threads do not interfere.
 */
package com.obsavex.playerwarps.api;

import com.obsavex.playerwarps.api.expansion.ExpansionRegistry;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WCategory;
import com.obsavex.playerwarps.api.warp.WLocation;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpSortType;
import com.obsavex.playerwarps.api.warp.WarpType;
import com.obsavex.playerwarps.api.warp.command.CommandRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Entry point for other plug-ins. The instance is set once loading starts, and initialized turns
 * true when every warp is loaded.
 */
public abstract class PlayerWarpsAPI {

    protected static PlayerWarpsAPI instance;
    /**
     * Actions waiting for the first finished load; the implementation runs and clears them.
     */
    protected static final List<Consumer<PlayerWarpsAPI>> apis = Collections.synchronizedList(new ArrayList<>());
    /**
     * Stays false until the subclass sets it, so consumers keep queuing even once instance is
     * assigned.
     */
    protected boolean initialized;

    public static PlayerWarpsAPI getInstance() {
        return instance;
    }

    /**
     * Runs the action at once when the warps are loaded, otherwise after the load finishes.
     */
    public static void getInstance(Consumer<PlayerWarpsAPI> consumer) {
        // Both conditions matter: an instance that exists but is not yet initialized still has the
        // action queued rather than run.
        if (instance != null && instance.initialized) {
            consumer.accept(instance);
            return;
        }
        // The action is only stored here, so a caller must not expect its effect right after this
        // returns.
        apis.add(consumer);
    }

    public abstract Warp getPlayerWarp(String name);

    public abstract List<Warp> getPlayerWarps(boolean locked);

    public abstract Warp getSponsorWarp(String sponsor);

    public abstract Warp updateWarp(long id);

    public abstract WPlayer getWarpPlayer(UUID uuid);

    public abstract List<WPlayer> getWarpPlayers();

    public abstract WPlayer updateWarpPlayer(UUID uuid);

    public abstract WCategory getWarpCategory(String name);

    public abstract List<WCategory> getWarpCategories();

    public abstract WarpSortType getWarpSortType();

    public abstract ExpansionRegistry getExpansionRegistry();

    public abstract CommandRegistry getCommandRegistry();

    public abstract WLocation createWarpLocation(Location location);

    public abstract WLocation createWarpLocation(Location location, String serverName);

    /**
     * The new warp is handed to the consumer rather than returned, so code needing it must run
     * inside the consumer.
     */
    public abstract void createPlayerWarp(String name, WLocation location, WPlayer owner, WarpType type, CommandSender sender, Consumer<Warp> consumer);

    /**
     * Takes an online Player where createPlayerWarp takes any CommandSender; the result arrives
     * the same way, through the consumer.
     */
    public abstract void createSafePlayerWarp(String name, WLocation location, WPlayer owner, WarpType type, Player player, Consumer<Warp> consumer);

    public abstract void sendMessage(CommandSender receiver, String message);

    public abstract ItemStack createConfigItem(ConfigurationSection section, boolean focusCheck);

    public abstract String getConsoleName();

    public abstract UUID getConsoleUUID();
}
