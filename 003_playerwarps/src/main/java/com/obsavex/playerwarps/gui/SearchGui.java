/*
 * Runs a sign-based text search for a warp list menu and builds a results menu from it. runSearch
 * opens a sign off the main thread. When the player submits, the entered line is stored as the
 * player's search, the list menu prepares through beforeSearch, and buildResultsGui filters
 * resultSupplier's items with matcher, hands them to resultSorter and has the subclass render
 * them. The static filters and sorters are ready-made pairs for warps and players.
 */
package com.obsavex.playerwarps.gui;

import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.database.ItemRegistry;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.gui.core.menu.MenuInventory;
import com.obsavex.playerwarps.input.SignMenu;
import com.obsavex.playerwarps.player.PlayerGuiState;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.utils.color.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public abstract class SearchGui<T> {

    /**
     * A warp matches when its colour-stripped display name contains the search, ignoring case, or
     * when the search equals the owner's name, ignoring case. For example, "shop" matches "My
     * Shop". Warps with no owner are dropped while pwarp.hide-server-warps is true.
     */
    protected static BiPredicate<String, Warp> warpFilter = (search, warp) ->
            (ChatColor.stripColor(warp.getWarpDisplayName()).toLowerCase().startsWith(search.toLowerCase()) ||
                    ChatColor.stripColor(warp.getWarpDisplayName()).toLowerCase().contains(search.toLowerCase()) ||
                    (warp.getWarpPlayer() != null && search.equalsIgnoreCase(warp.getWarpPlayer().getName())))
                    && (warp.getWarpPlayer() != null ||
                    !ConfigUtils.getConfig().getBoolean("pwarp.hide-server-warps"));

    protected static BiConsumer<PlayerGuiState, List<Warp>> warpSorter = PlayerGuiState::setWarps;

    protected static BiPredicate<String, UUID> playerFilter = (search, uuid) -> {
        WPlayer player = PlayerWarpsImpl.getInstance().getWarpPlayer(uuid);
        // The search text is resolved to an offline player. That player's name, not the raw text,
        // is compared case-insensitively as a substring of the warp player's name.
        OfflinePlayer searchPlayer = Bukkit.getOfflinePlayer(search);
        return player.getName().toLowerCase().startsWith(searchPlayer.getName().toLowerCase()) ||
                player.getName().toLowerCase().contains(searchPlayer.getName().toLowerCase());
    };

    protected static BiConsumer<PlayerGuiState, List<UUID>> playerSorter = PlayerGuiState::setSelectedPlayers;

    /**
     * These are static, so each constructor resets them for all search menus.
     */
    protected static PlayerWarpsImpl playerManager;
    protected static ItemRegistry configManager;
    protected final WarpListGui gui;
    protected final String title;
    private final Function<PlayerGuiState, List<T>> resultSupplier;
    private final BiPredicate<String, T> matcher;
    private final BiConsumer<PlayerGuiState, List<T>> resultSorter;

    public SearchGui(WarpListGui gui, Function<PlayerGuiState, List<T>> resultSupplier,
                     BiPredicate<String, T> matcher,
                     BiConsumer<PlayerGuiState, List<T>> resultSorter) {
        this.gui = gui;
        this.title = ColorUtils.colorize(gui.getConfig().getString("search.title"));
        this.resultSupplier = resultSupplier;
        this.matcher = matcher;
        this.resultSorter = resultSorter;
        playerManager = PlayerWarpsImpl.getInstance();
        configManager = playerManager.getGuiHandler();
    }

    public void runSearch(Player player) {
        Bukkit.getScheduler().runTaskAsynchronously(playerManager.getPlugin(), () -> {
            try {
                ConfigurationSection config = this.gui.getConfig();
                List<String> text = config.getStringList("search.lines");
                // The sign line holding the %search% placeholder receives the input. Without that
                // placeholder, the first line is used.
                int searchPosition = !text.contains("%search%") ? 0 : text.indexOf("%search%");
                SignMenu.open(text, searchPosition, player, args -> {
                    WPlayer wplayer = playerManager.getWarpPlayer(player.getUniqueId());
                    wplayer.getGUIPlayer().setSearch(
                            ChatColor.stripColor(args[searchPosition].toLowerCase()));
                    this.gui.beforeSearch(player);
                    this.buildResultsGui(wplayer);
                    return true;
                }, config.getBoolean("search.fix-old-flashing"));
            } catch (Throwable e) {
                MessageSender.send(player, "&cPlease contact an admin. " +
                        "The search feature needs ProtocolLib for this to work.");
                if (ConfigUtils.debugMode == null) return;
                e.printStackTrace();
            }
        });
    }

    public MenuInventory buildResultsGui(WPlayer player) {
        Player bukkitPlayer = player.getPlayer();
        String search = player.getGUIPlayer().getSearch();
        PlayerGuiState state = (PlayerGuiState) player.getGUIPlayer();
        try {
            // An empty search yields no results without calling resultSupplier. Matches are copied
            // into a mutable ArrayList for the sorter.
            List<T> matching = new ArrayList<>(
                    search.isEmpty() ? Collections.emptyList() :
                    this.resultSupplier.apply(state).stream()
                    .filter(res -> this.matcher.test(search, res))
                    .collect(Collectors.toList()));
            // The kept items are dropped before sorting, before the sorter stores the results.
            this.gui.resetItems(bukkitPlayer);
            this.resultSorter.accept(state, matching);
            return this.createResultsGui(player, matching);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Subclasses build and return the menu that shows the sorted results to the player.
     */
    public abstract MenuInventory createResultsGui(WPlayer player, List<T> results);
}
