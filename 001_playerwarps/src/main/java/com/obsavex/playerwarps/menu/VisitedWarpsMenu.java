/*
 * Builds and runs a paged inventory menu listing the warps a player has visited, driven by the
 * visitedwarps config. The constructor builds one template whose click handler runs configured
 * actions and then checks next, previous and main-menu slots. Any other slot is handled on an
 * async task as the search item or as a warp from the cached page items. loadPage can clear the
 * search and warp cache, then asynchronously either pages the active search or calls openMenu with
 * the holder's visited warps. openMenu checks requirements, fires a cancellable menu event, sets
 * the page and builds it, so warp slots only respond after a page is built.
 */
package com.obsavex.playerwarps.menu;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.api.events.PlayerWarpMenuEvent;
import com.obsavex.playerwarps.api.events.PlayerWarpTeleportEvent;
import com.obsavex.playerwarps.api.player.WGUIPlayer;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.menu2.AbstractWarpMenu;
import com.obsavex.playerwarps.gui.framework.menu.Menu;
import com.obsavex.playerwarps.gui.framework.menu.MenuBuilder;
import com.obsavex.playerwarps.gui.search.VisitedWarpsSearch;
import com.obsavex.playerwarps.data.Managers;
import com.obsavex.playerwarps.data.WarpManager;
import com.obsavex.playerwarps.paging.PageItem;
import com.obsavex.playerwarps.players.GUIPlayer;
import com.obsavex.playerwarps.utils.ActionUtils;
import com.obsavex.playerwarps.utils.ConfigManager;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.color.ColorUtils;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public class VisitedWarpsMenu extends AbstractWarpMenu {

    public VisitedWarpsMenu(PlayerWarpsPlugin pl, WarpManager warpManager, Managers managers) {
        super(pl, warpManager, managers);
        // When the menu is disabled, the search handler and template are never created.
        if (!isEnabled()) return;
        this.searchHandler = new VisitedWarpsSearch(pl, warpManager, managers);
        // Size falls back to 36 slots when visitedwarps.size is missing. The title shown on a page
        // comes from the event title passed to buildWarpPage.
        this.menu = new MenuBuilder(ConfigManager.getVisitedWarpsConfig().getInt("visitedwarps.size", 36), "Cached")
                .onClick((e, menu) -> {
                    Player player = (Player) e.getWhoClicked();
                    // Configured slot actions run first, so they fire even when the click also
                    // turns a page or leaves the menu.
                    runClickActions(player, e.getSlot(), ConfigManager.getVisitedWarpsConfig(), e.getClick(), "visitedwarps",
                            (command) -> ActionUtils.runAction(player, command), "clickable-items", "items");
                    WPlayer warpPlayer = warpManager.getWarpPlayer(player.getUniqueId());
                    GUIPlayer guiPlayer = (GUIPlayer) warpPlayer.getGUIPlayer();
                    // The viewer from resolveWarpPlayer, not the clicker, is the holder whose
                    // visited warps are paged.
                    WPlayer viewer = resolveWarpPlayer(guiPlayer);
                    ConfigurationSection clickable = ConfigManager.getVisitedWarpsConfig().getConfigurationSection("visitedwarps.clickable-items");
                    // With no clickable-items section, clicks stop after the configured actions.
                    if (clickable == null) return true;

                    if (ConfigUtils.getSlots(clickable, "next-page.slot", player).contains(e.getSlot())) {
                        // No bounds check is made here. Page 0 minus one is -1, and openMenu ends
                        // the open when guiPlayer.setPage returns false.
                        this.loadPage(viewer, player, guiPlayer.getPage() + 1, false, false);
                        return true;
                    }

                    if (ConfigUtils.getSlots(clickable, "previous-page.slot", player).contains(e.getSlot())) {
                        this.loadPage(viewer, player, guiPlayer.getPage() - 1, false, false);
                        return true;
                    }

                    if (ConfigUtils.getSlots(clickable, "menu.slot", player).contains(e.getSlot())) {
                        managers.getMainMenu().openMain(player, false);
                        return true;
                    }

                    // The page items are taken before the async task, so the slot is matched
                    // against the page shown at click time.
                    List<PageItem> cachedPageItems = guiPlayer.getPageItems();
                    Bukkit.getScheduler().runTaskAsynchronously(pl, () -> {
                        ConfigurationSection search = ConfigManager.getVisitedWarpsConfig().getConfigurationSection("visitedwarps.search");

                        if (search != null && ConfigUtils.getSlots(search, "item.slot", player).contains(e.getSlot())
                                && search.getBoolean("enabled")) {
                            this.searchHandler.openSearch(viewer.getPlayer(), "pwarp", () -> {
                                // The search source is warpManager.getPlayerWarps, called with the
                                // pwarp locked-icon flag.
                                return warpManager.getPlayerWarps(ConfigManager.getPwarpMenuConfig().getBoolean("pwarp.icon.locked.enabled"));
                            });
                            return;
                        }

                        for (PageItem pageItem : cachedPageItems) {
                            if (e.getSlot() != pageItem.getSlot()) continue;
                            // Items that another menu left on the shared GUI state are skipped, so
                            // a slot only maps to a warp this menu placed.
                            if (!pageItem.getMenu().equals(menu)) continue;
                            Warp warp = pageItem.getWarp();
                            if (warp == null) continue;
                            // A right click goes to warp options when that menu is enabled.
                            // Otherwise, an enabled confirm menu takes the warp and records
                            // visitedwarps as the return menu. With neither menu enabled, the
                            // click teleports directly.
                            if (managers.getWarpOptionsMenu().isEnabled() && e.getClick() == ClickType.RIGHT) {
                                viewer.getGUIPlayer().setPlayerWarp(warp);
                                managers.getWarpOptionsMenu().openOptions(player);
                                return;
                            }

                            if (managers.getConfirmMenu().isEnabled()) {
                                guiPlayer.setPlayerWarp(warp);
                                guiPlayer.setPreviousMenu("visitedwarps");
                                managers.getConfirmMenu().openConfirm(player);
                                return;
                            }

                            warp.getWarpLocation().teleportWarp(player, PlayerWarpTeleportEvent.Cause.VISITED_WARPS_MENU);
                            return;
                        }
                    });
                    return true;
                })
                .onClose((e, menu) -> {
                    Player player = (Player) e.getPlayer();
                    ConfigManager.getVisitedWarpsConfig().getStringList("visitedwarps.close-actions").forEach((command) ->
                            ActionUtils.runAction(player, command));
                    return false;
                });

        this.menu.setData("needed_page_items", ConfigManager.getVisitedWarpsConfig().getBoolean("visitedwarps.show-needed-page-items"));
        this.loadItems("visitedwarps", "items", "clickable-items");
    }

    @Override
    public boolean isEnabled() {
        return ConfigManager.getVisitedWarpsConfig().getBoolean("visitedwarps.enabled");
    }

    @Override
    public String getTitle() {
        return ColorUtils.color(ConfigManager.getVisitedWarpsConfig().getString("visitedwarps.title"));
    }

    /**
     * Opens a page while keeping the page cache. With async true, the active search and warp cache
     * are cleared first.
     */
    public void openPage(WPlayer searchHolder, Player player, int page, boolean async) {
        this.loadPage(searchHolder, player, page, async, false);
    }
    /**
     * Work always moves to an async task whatever async is. That flag only decides whether the
     * search and warp cache are reset before the list is rebuilt from visited warps.
     */
    public void loadPage(WPlayer searchHolder, Player player, int page, boolean async, boolean resetCache) {
        WPlayer warpPlayer = this.warpManager.getWarpPlayer(player.getUniqueId());
        WGUIPlayer guiPlayer = warpPlayer.getGUIPlayer();
        if (async) {
            guiPlayer.setSearch(null);
            ((GUIPlayer) guiPlayer).setWarpCache(null);
        }
        Bukkit.getScheduler().runTaskAsynchronously(pl, () -> {
            if (guiPlayer.getSearch() != null) {
                // An active search keeps control of paging, and the holder's visited warps are its
                // source.
                this.searchHandler.searchPage(guiPlayer.getWarpPlayer(), page, searchHolder::getVisitedWarps);
                return;
            }
            // The menu is shown to the GUI state's own player, while searchHolder supplies the
            // warps.
            this.openMenu(guiPlayer.getWarpPlayer(), searchHolder.getVisitedWarps(), page, this.getTitle(), resetCache);
        });
    }

    /**
     * Order is requirements, the cancellable event, prepareOpen, setPage, then build. A cancelled
     * event, a refused page or a null build opens nothing.
     */
    public void openMenu(WPlayer searchHolder, List<Warp> warps, int page, String title, boolean resetCache) {
        Player player = searchHolder.getPlayer();
        ConfigurationSection requirements = ConfigManager.getVisitedWarpsConfig().getConfigurationSection("open-requirements");
        if (!this.meetsRequirements(player, requirements)) return;

        PlayerWarpMenuEvent e = new PlayerWarpMenuEvent(
                searchHolder, title,
                PlayerWarpMenuEvent.MenuType.RATE
        );
        Bukkit.getPluginManager().callEvent(e);

        if (e.isCancelled()) return;
        prepareOpen(player);
        GUIPlayer guiPlayer = (GUIPlayer) searchHolder.getGUIPlayer();
        // If setPage returns false, the open stops after prepareOpen has already run.
        if (!guiPlayer.setPage(page, resetCache)) return;

        // Locked warp icons follow the pwarp menu setting rather than a visitedwarps key.
        boolean pwarpLockedItemEnabled = ConfigManager.getPwarpMenuConfig().getBoolean("pwarp.icon.locked.enabled");
        Menu menu = this.buildWarpPage(
                warps, guiPlayer,
                "visitedwarps", pwarpLockedItemEnabled,
                e.getTitle());
        if (menu == null) return;

        // postEvent waits for the open callback, while open-actions run straight after the open
        // call.
        menu.open(player, (inv) -> {
            e.postEvent();
        });
        ConfigManager.getVisitedWarpsConfig().getStringList("visitedwarps.open-actions").forEach((command) ->
                ActionUtils.runAction(player, command));
    }
}
