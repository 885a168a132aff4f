/*
 * Builds and runs a paged inventory menu that lists a player's favourite warps, with every setting
 * read from the favourite config. The constructor builds one menu template and wires its click and
 * close handlers. loadPage can clear the player's search and warp cache, then on an async task
 * either pages through the active search or calls openMenu with the holder's favourite warps.
 * openMenu checks requirements, fires a cancellable menu event, records the page on the GUI state
 * and builds the page. Clicks resolve a slot to a warp through the page items cached on that GUI
 * state, so warp slots only respond once a page has been built.
 */
package com.obsavex.playerwarps.menu;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.api.events.PlayerWarpMenuEvent;
import com.obsavex.playerwarps.api.events.PlayerWarpTeleportEvent;
import com.obsavex.playerwarps.api.player.WGUIPlayer;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpSortType;
import com.obsavex.playerwarps.menu2.AbstractWarpMenu;
import com.obsavex.playerwarps.gui.framework.menu.Menu;
import com.obsavex.playerwarps.gui.framework.menu.MenuBuilder;
import com.obsavex.playerwarps.gui.search.FavouriteSearch;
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

public class FavouriteMenu extends AbstractWarpMenu {

    public FavouriteMenu(PlayerWarpsPlugin pl, WarpManager warpManager, Managers managers) {
        super(pl, warpManager, managers);
        // A disabled menu gets neither a search handler nor a template, so the fields stay unset.
        if (!isEnabled()) return;
        this.searchHandler = new FavouriteSearch(pl, warpManager, managers);
        // Size falls back to 54 slots when favourite.size is missing. The title shown on a built
        // page is the event title that openMenu passes to buildWarpPage.
        this.menu = new MenuBuilder(ConfigManager.getFavouriteConfig().getInt("favourite.size", 54), "Cached")
        .onClick((e, menu) -> {
            Player player = (Player) e.getWhoClicked();
            // Configured actions for the clicked slot are run before any navigation check, so they
            // also fire on page turns and menu switches.
            runClickActions(player, e.getSlot(), ConfigManager.getFavouriteConfig(), e.getClick(), "favourite",
            (command) -> ActionUtils.runAction(player, command), "clickable-items", "items");
            WPlayer warpPlayer = warpManager.getWarpPlayer(player.getUniqueId());
            GUIPlayer guiPlayer = (GUIPlayer) warpPlayer.getGUIPlayer();
            // Paging passes this viewer, not the clicker, as the holder whose favourites are
            // listed.
            WPlayer viewer = resolveWarpPlayer(guiPlayer);
            ConfigurationSection clickable = ConfigManager.getFavouriteConfig().getConfigurationSection("favourite.clickable-items");
            // Without a clickable-items section, no navigation or warp click is handled, although
            // the actions above have already run.
            if (clickable == null) return true;

            if (ConfigUtils.getSlots(clickable, "next-page.slot", player).contains(e.getSlot())) {
                // Page numbers are not bounded here. Going back from page 0 asks for page -1, and
                // openMenu stops when guiPlayer.setPage returns false.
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

            if (ConfigUtils.getSlots(clickable, "sort.slot", player).contains(e.getSlot())) {
                // The new sort only takes effect if changeSortType accepts the next type from the
                // configured list. Clearing the warp cache stops the reopened page from reusing
                // warps listed under the old order.
                if (!guiPlayer.changeSortType(WarpSortType.getNext(guiPlayer.getSortType(),
                        ConfigManager.getSortTypes()), clickable.getConfigurationSection("sort"))) return true;
                guiPlayer.setWarpCache(null);
                this.openPage(viewer, player, guiPlayer.getPage(), false);
                return true;
            }

            // Page items are read on the click thread before the async task starts, so the task
            // matches against the page that was showing at click time.
            List<PageItem> cachedPageItems = guiPlayer.getPageItems();
            Bukkit.getScheduler().runTaskAsynchronously(pl, () -> {
                ConfigurationSection search = ConfigManager.getFavouriteConfig().getConfigurationSection("favourite.search");

                if (search != null && ConfigUtils.getSlots(search, "item.slot", player).contains(e.getSlot())
                        && search.getBoolean("enabled")) {
                    // The search runs over the viewer's favourite warps.
                    searchHandler.openSearch(viewer.getPlayer(), "pwarp", () -> {
                        return viewer.getFavouriteWarps();
                    });
                    return;
                }

                for (PageItem pageItem : cachedPageItems) {
                    if (e.getSlot() != pageItem.getSlot()) continue;
                    // Page items placed by another menu that shares this GUI state are skipped, so
                    // a slot only resolves to a warp this menu placed.
                    if (!pageItem.getMenu().equals(menu)) continue;
                    Warp warp = pageItem.getWarp();
                    if (warp == null) continue;

                    // A right click opens warp options when that menu is enabled. Otherwise, an
                    // enabled confirm menu takes the warp and records favourite as the menu to
                    // return to. Only when neither applies does the click teleport directly.
                    if (managers.getWarpOptionsMenu().isEnabled() && e.getClick() == ClickType.RIGHT) {
                        guiPlayer.setPlayerWarp(warp);
                        managers.getWarpOptionsMenu().openOptions(player);
                        return;
                    }

                    if (managers.getConfirmMenu().isEnabled()) {
                        guiPlayer.setPlayerWarp(warp);
                        guiPlayer.setPreviousMenu("favourite");
                        managers.getConfirmMenu().openConfirm(player);
                        return;
                    }

                    warp.getWarpLocation().teleportWarp(player, PlayerWarpTeleportEvent.Cause.FAVOURITE_MENU);
                    return;
                }
            });
            return true;
        })
        .onClose((e, menu) -> {
            Player player = (Player) e.getPlayer();
            ConfigManager.getFavouriteConfig().getStringList("favourite.close-actions").forEach((command) ->
                    ActionUtils.runAction(player, command));
            return false;
        });

        this.menu.setData("needed_page_items", ConfigManager.getFavouriteConfig().getBoolean("favourite.show-needed-page-items"));
        this.loadItems("favourite", "items", "clickable-items");
    }

    @Override
    public boolean isEnabled() {
        return ConfigManager.getFavouriteConfig().getBoolean("favourite.enabled");
    }

    @Override
    public String getTitle() {
        return ColorUtils.color(ConfigManager.getFavouriteConfig().getString("favourite.title"));
    }

    /**
     * Keeps the page cache. With async true, any active search and the warp cache are dropped
     * first.
     */
    public void openPage(WPlayer searchHolder, Player player, int page, boolean async) {
        this.loadPage(searchHolder, player, page, async, false);
    }
    /**
     * The async flag does not choose the thread, since the work always runs on an async task. When
     * async is true, the search and warp cache are cleared so the list is rebuilt from the
     * holder's favourites.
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
                // While a search is active, paging goes through the search handler, which uses the
                // holder's favourites as its source list.
                this.searchHandler.searchPage(guiPlayer.getWarpPlayer(), page, searchHolder::getFavouriteWarps);
                return;
            }
            // The menu opens for the GUI state's own player, while the warps come from
            // searchHolder.
            this.openMenu(guiPlayer.getWarpPlayer(), searchHolder.getFavouriteWarps(), page, this.getTitle(), resetCache);
        });
    }

    /**
     * Steps run in a fixed order: requirements, the cancellable event, prepareOpen, setPage,
     * build. If the event is cancelled, the page is refused or the build returns null, no menu
     * opens.
     */
    public void openMenu(WPlayer searchHolder, List<Warp> warps, int page, String title, boolean resetCache) {
        Player player = searchHolder.getPlayer();
        ConfigurationSection requirements = ConfigManager.getFavouriteConfig().getConfigurationSection("open-requirements");
        if (!this.meetsRequirements(player, requirements)) return;

        PlayerWarpMenuEvent e = new PlayerWarpMenuEvent(
                searchHolder, title,
                PlayerWarpMenuEvent.MenuType.FAVOURITE
        );
        Bukkit.getPluginManager().callEvent(e);

        if (e.isCancelled()) return;
        prepareOpen(player);
        GUIPlayer guiPlayer = (GUIPlayer) searchHolder.getGUIPlayer();
        // If setPage returns false, the open stops after prepareOpen has already run.
        if (!guiPlayer.setPage(page, resetCache)) return;

        // The locked-icon switch is read from the pwarp menu config, so this menu follows that
        // setting.
        boolean pwarpLockedItemEnabled = ConfigManager.getPwarpMenuConfig().getBoolean("pwarp.icon.locked.enabled");
        Menu menu = this.buildWarpPage(
                warps, guiPlayer,
                "favourite", pwarpLockedItemEnabled,
                e.getTitle());
        if (menu == null) return;

        // postEvent is deferred to the callback given to open, while the open-actions below run
        // right after the open call.
        menu.open(player, (inv) -> {
            e.postEvent();
        });
        ConfigManager.getFavouriteConfig().getStringList("favourite.open-actions").forEach((command) ->
                ActionUtils.runAction(player, command));
    }
}
