/*
 * Builds and drives the paged public warp browser from the pwarp section of its config, listing
 * one category at a time. The constructor wires a click handler that runs configured item actions,
 * then checks the refresh, paging, category, category-swapper, my-warps and sort slots in turn.
 * Any other click goes to an asynchronous task that opens search, a warp's right-click or teleport
 * menu, a direct teleport, or a sponsor click. showCategory blocks overlapping opens with the
 * GUIPlayer ready flag, checks the category permission off the main thread, and either shows
 * search results or calls openMenu. openMenu resets the ready flag on each early exit and in its
 * open callback.
 */
package com.obsavex.playerwarps.menu;

import com.obsavex.playerwarps.api.events.PlayerWarpMenuEvent;
import com.obsavex.playerwarps.api.events.PlayerWarpTeleportEvent;
import com.obsavex.playerwarps.api.player.WGUIPlayer;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WCategory;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpSortType;
import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.framework.command.core.Sender;
import com.obsavex.playerwarps.framework.command.core.lang.replace.Replacement;
import com.obsavex.playerwarps.menu2.AbstractWarpMenu;
import com.obsavex.playerwarps.gui.inventory.paged.Menu;
import com.obsavex.playerwarps.gui.inventory.paged.MenuBuilder;
import com.obsavex.playerwarps.gui.search.PlayerWarpsSearch;
import com.obsavex.playerwarps.item.PageItem;
import com.obsavex.playerwarps.data.Managers;
import com.obsavex.playerwarps.data.WarpManager;
import com.obsavex.playerwarps.player.GUIPlayer;
import com.obsavex.playerwarps.utils.ActionUtils;
import com.obsavex.playerwarps.utils.ConfigManager;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.text.ColorUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public class PlayerWarpsMenu extends AbstractWarpMenu {

    public PlayerWarpsMenu(PlayerWarpsPlugin plugin, WarpManager warpManager, Managers managers) {
        super(plugin, warpManager, managers);
        // When the menu is disabled in config nothing below runs, so menuState and pageInventory
        // stay unassigned by this class.
        if (!isEnabled()) return;

        this.menuState = new PlayerWarpsSearch(plugin, warpManager, managers);
        // Inventory size comes from pwarp.size and defaults to 54 slots.
        this.pageInventory = ((MenuBuilder) new MenuBuilder(ConfigManager.getPlayerWarpsConfig().getInt("pwarp.size", 54), "Cached")
                .onClick((event, menu) -> {

                    Player who = (Player) event.getWhoClicked();
                    // Configured item actions run for every clicked slot before the built-in
                    // routing below.
                    this.handleClick(who, event.getSlot(), ConfigManager.getPlayerWarpsConfig(), event.getClick(), "pwarp"
                            , (text) -> ActionUtils.runAction(who, text), "clickable-items", "items");

                    GUIPlayer guiPlayer = (GUIPlayer) warpManager.getWarpPlayer(who.getUniqueId()).getGUIPlayer();
                    WPlayer warpPlayer = this.resolveWarpPlayer(guiPlayer);
                    ConfigurationSection section = ConfigManager.getPlayerWarpsConfig().getConfigurationSection("pwarp.clickable-items");

                    // Without a clickable-items section only the generic actions above take
                    // effect.
                    if (section == null) return true;

                    // Refresh reopens the current category at page 0 with cache=true.
                    if (ConfigUtils.getSlots(section, "refresh.slot", who).contains(event.getSlot())) {
                        showCategory(guiPlayer.getWarpPlayer(), guiPlayer.getCategory(), 0, false, true);
                        return true;
                    }

                    if (ConfigUtils.getSlots(section, "next-page.slot", who).contains(event.getSlot())) {
                        // Paging keeps the current category; a page number that setPage rejects
                        // ends the open inside openMenu.
                        showCategory(guiPlayer.getWarpPlayer(), guiPlayer.getCategory(), guiPlayer.getPage() + 1, false, false);
                        return true;
                    } else if (ConfigUtils.getSlots(section, "previous-page.slot", who).contains(event.getSlot())) {
                        showCategory(guiPlayer.getWarpPlayer(), guiPlayer.getCategory(), guiPlayer.getPage() - 1, false, false);
                        return true;
                    }

                    // The category and swapper buttons are ignored while the category menu is
                    // disabled, and the click then falls through to the later checks.
                    if (ConfigUtils.getSlots(section, "category.slot", who).contains(event.getSlot()) &&
                            this.menuManager.getCategoryMenu().isEnabled()) {
                        managers.getCategoryMenu().openCategories(who, false);
                        return true;
                    }

                    if (ConfigUtils.getSlots(section, "category-swapper.slot", who).contains(event.getSlot()) &&
                            this.menuManager.getCategoryMenu().isEnabled()) {
                        // Only categories the clicker has permission for take part in cycling.
                        List<WCategory> categories = warpManager.getCategories().stream().filter(c -> c.hasPermission(who)).collect(Collectors.toList());
                        int currentPlace = categories.indexOf(guiPlayer.getCategory());
                        int place = 0;
                        if (guiPlayer.isCategoryLocked()) {
                            place = currentPlace;
                        } else if (event.isLeftClick()) {
                            // Left click moves forward and wraps, e.g. with 3 categories index 2
                            // goes to 0. Any other click moves back, so index 0, or -1 when the
                            // current category is not in the list, goes to 2. A locked category
                            // keeps its own index.
                            place = (currentPlace == categories.size() - 1) ? 0 : (currentPlace + 1);
                        } else {
                            place = (currentPlace <= 0) ? (categories.size() - 1) : (currentPlace - 1);
                        }

                        // Catches an empty list and a locked category missing from the filtered
                        // list, whose index is -1.
                        if (place < 0 || place >= categories.size()) return true;
                        WCategory category = categories.get(place);
                        // A swapped category always opens at page 0 with cache=true.
                        showCategory(guiPlayer.getWarpPlayer(), category, 0, false, true);
                        return true;
                    }

                    if (ConfigUtils.getSlots(section, "mywarps.slot", who).contains(event.getSlot()) &&
                            this.menuManager.getMyWarpsMenu().isEnabled()) {
                        // Opens My Warps for the resolved player at page 0 with the search
                        // cleared.
                        managers.getMyWarpsMenu().showMyWarps(warpPlayer, who, 0, true);
                        return true;
                    }

                    if (ConfigUtils.getSlots(section, "sort.slot", who).contains(event.getSlot())) {
                        // Sorting changes only when trySetSortType accepts the next type; the
                        // cache is then dropped and the same page reopened.
                        if (!guiPlayer.trySetSortType(WarpSortType.getNext(guiPlayer.getSortType(), ConfigManager.getSortTypes()),
                                section.getConfigurationSection("sort"))) return true;

                        guiPlayer.setWarpCache(null);
                        showCategory(guiPlayer.getWarpPlayer(), guiPlayer.getCategory(), guiPlayer.getPage(), false);
                        return true;
                    }

                    // The list reference is taken on the click thread, before the asynchronous
                    // task below runs.
                    List<PageItem> pageItems = guiPlayer.getPageItems();
                    Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {

                        ConfigurationSection searchSection = ConfigManager.getPlayerWarpsConfig().getConfigurationSection("pwarp.search");
                        if (searchSection != null && ConfigUtils.getSlots(searchSection, "item.slot", who).contains(event.getSlot())
                                && searchSection.getBoolean("enabled")) {
                            // Search runs over all player warps, with locked warps included when
                            // pwarp.icon.locked.enabled is set.
                            this.menuState.openSearch(warpPlayer.getPlayer(), "pwarp", () -> warpManager
                                    .getPlayerWarps(ConfigManager.getPlayerWarpsConfig().getBoolean("pwarp.icon.locked.enabled")));
                            return;
                        }

                        // Warp-icon and sponsor clicks are dropped while a page build is in
                        // progress (ready flag false); the search button above still works.
                        if (guiPlayer.notReady()) return;
                        for (PageItem pageItem : pageItems) {
                            // Both the slot and the owning menu must match, so an item at the same
                            // slot in another menu is skipped.
                            if (event.getSlot() != pageItem.getSlot() || !pageItem.getMenu().equals(menu)) continue;

                            Warp warp = pageItem.getWarp();
                            if (warp == null) continue;

                            // A right click opens the right-click menu when it is enabled;
                            // otherwise the teleport menu opens when it is enabled; the player
                            // teleports at once only when neither applies.
                            if (managers.getRightClickMenu().isEnabled() && event.getClick() == ClickType.RIGHT) {
                                guiPlayer.setPlayerWarp(warp);
                                managers.getRightClickMenu().open(who);
                                return;
                            } else if (managers.getTeleportMenu().isEnabled()) {
                                guiPlayer.setPlayerWarp(warp);
                                guiPlayer.setLastMenu("pwarp");
                                managers.getTeleportMenu().open(who);
                                return;
                            }

                            warp.getWarpLocation().teleportWarp(who, PlayerWarpTeleportEvent.Cause.PLAYER_WARP_MENU);
                            return;
                        }

                        // Reached only when no page item with a warp matched the slot; sponsor
                        // slots are then handled by the category menu when sponsors appear in this
                        // menu.
                        if (ConfigManager.getConfig().getBoolean("category.sponsor.appear-playerwarp"))
                            managers.getCategoryMenu().handleSponsorClick(who, event.getSlot(), event.getClick(), "pwarp");
                    });

                    return true;
                }))
                .onClose((event, menu) -> {
                    Player who = (Player) event.getPlayer();
                    ConfigManager.getPlayerWarpsConfig().getStringList("pwarp.close-actions")
                            .forEach(text -> ActionUtils.runAction(who, text));
                    return false;
                });
        this.pageInventory.setProperty("needed_page_items", ConfigManager.getPlayerWarpsConfig().getBoolean("pwarp.show-needed-page-items"));

        // Sponsors are added to the base inventory here with no player, and again per player in
        // openMenu.
        if (ConfigManager.getConfig().getBoolean("category.sponsor.appear-playerwarp"))
            this.menuManager.getCategoryMenu().addSponsors(this.pageInventory, null);

        this.cacheItems("pwarp", "items", "clickable-items");
    }

    @Override
    public boolean isEnabled() {
        return ConfigManager.getPlayerWarpsConfig().getBoolean("pwarp.enabled");
    }

    @Override
    public String getTitle() {
        return ColorUtils.color(ConfigManager.getString(ConfigManager.getPlayerWarpsConfig(), "pwarp.title"));
    }

    public void showCategory(WPlayer target, WCategory category, int page, boolean search) {
        this.showCategory(target, category, page, search, false);
    }

    /**
     * @param target the player who we are opening for
     * @param category the category we are opening
     * @param page the page to open on
     * @param search if we should clear the search
     * @param cache if we should refresh the menu
     */
    public void showCategory(WPlayer target, WCategory category, int page, boolean search, boolean cache) {
        // Returns at once when the menu is disabled, because the constructor then never built
        // pageInventory.
        if (!this.isEnabled()) return;

        Player player = target.getPlayer();
        WGUIPlayer guiPlayer = target.getGUIPlayer();

        // The ready flag blocks overlapping opens: a call made while an earlier one is still
        // running is dropped, and the flag stays false until a failure branch or the open callback
        // sets it back.
        if (guiPlayer.notReady()) return;
        guiPlayer.setReady(false);

        if (search) {
            guiPlayer.setSearch(null);
            ((GUIPlayer) guiPlayer).setWarpCache(null);
        }

        Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
            // The permission check runs inside the task; on failure the no-permission message is
            // sent with the category's permission filled in, and the flag is released.
            if (!category.hasPermission(player)) {
                ((WarpManager) this.warpManager).getMessages().getNoPermission()
                        .send(Replacement.of("permissions", category.getPermission()), Sender.of(player));
                guiPlayer.setReady(true);
                return;
            }

            // The category is stored before either branch, so later paging and refresh clicks
            // reopen it.
            guiPlayer.setCategory(category);
            if (guiPlayer.getSearch() != null) {
                // Search results cover all player warps, not just this category's.
                this.menuState.showResults(target, page, () -> ((WarpManager) this.warpManager)
                        .getPlayerWarps(ConfigManager.getPlayerWarpsConfig().getBoolean("pwarp.icon.locked.enabled")));
                return;
            }

            // Category warps are fetched for the viewing player, with locked warps included
            // according to pwarp.icon.locked.enabled.
            this.openMenu(target, category.getWarps(ConfigManager.getPlayerWarpsConfig().getBoolean("pwarp.icon.locked.enabled"), player)
                    , page, this.getTitle(), cache);
        });

    }

    public void openMenu(WPlayer player, List<Warp> warps, int page, String defaultTitle, boolean cache) {
        Player bukkitPlayer = player.getPlayer();
        // Open requirements are read from the top-level open-requirements key of this config, not
        // from under pwarp.
        ConfigurationSection section = ConfigManager.getPlayerWarpsConfig().getConfigurationSection("open-requirements");
        // Every early exit from here on sets the ready flag back so that later clicks and opens
        // are not blocked.
        if (!this.checkOpenRequirements(bukkitPlayer, section)) {
            player.getGUIPlayer().setReady(true);
            return;
        }

        PlayerWarpMenuEvent event = new PlayerWarpMenuEvent(player, defaultTitle, PlayerWarpMenuEvent.MenuType.PLAYERWARP);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            player.getGUIPlayer().setReady(true);
            return;
        }

        this.reopenMenuAsync(bukkitPlayer);
        GUIPlayer guiPlayer = (GUIPlayer) player.getGUIPlayer();
        if (!guiPlayer.setPage(page, cache)) {
            guiPlayer.setReady(true);
            return;
        }

        boolean locked = ConfigManager.getPlayerWarpsConfig().getBoolean("pwarp.icon.locked.enabled");
        // Warps without an owning player are kept only when pwarp.hide-server-warps is false; e.g.
        // with it true, 10 warps of which 2 have no owner become 8.
        List<Warp> finalWarps = warps.stream().filter(w -> w.getWarpPlayer() !=
                        null || !ConfigManager.getPlayerWarpsConfig().getBoolean("pwarp.hide-server-warps"))
                .collect(Collectors.toList());

        Menu menu = this.buildWarpPage(finalWarps, guiPlayer, "pwarp", locked, event.getTitle());
        if (menu == null) {
            guiPlayer.setReady(true);
            return;
        }

        // Sponsors are added to this player's built page when they are configured to appear here.
        if (ConfigManager.getConfig().getBoolean("category.sponsor.appear-playerwarp"))
            this.menuManager.getCategoryMenu().addSponsors(menu, player);

        // The ready flag is released and the event posted only once the inventory has opened.
        menu.open(bukkitPlayer, inventory -> {
            guiPlayer.setReady(true);
            event.postEvent();
        });

        // Configured open-actions run for the viewer after the open is requested.
        ConfigManager.getPlayerWarpsConfig().getStringList("pwarp.open-actions")
                .forEach(text -> ActionUtils.runAction(bukkitPlayer, text));
    }
}
