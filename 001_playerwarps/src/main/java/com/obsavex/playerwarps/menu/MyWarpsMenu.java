/*
 * Builds and drives the paged "My Warps" inventory from the mywarps section of its config. The
 * constructor wires a click handler that first runs the generic configured item actions. It then
 * routes the paging, category-menu, sort and search slots, and finally sends warp-icon clicks to
 * the manage, right-click or teleport menus, or teleports the player directly. showMyWarps clears
 * search state when asked and, off the main thread, either shows search results or calls openMenu.
 * openMenu checks open requirements, fires a cancellable menu event, builds the page and opens it.
 * The viewer's GUIPlayer carries the shared page, sort, search, cache and selected-warp state
 * between these steps.
 */
package com.obsavex.playerwarps.menu;

import com.obsavex.playerwarps.api.events.PlayerWarpMenuEvent;
import com.obsavex.playerwarps.api.events.PlayerWarpTeleportEvent;
import com.obsavex.playerwarps.api.player.WGUIPlayer;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpSortType;
import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.menu2.AbstractWarpMenu;
import com.obsavex.playerwarps.gui.inventory.paged.Menu;
import com.obsavex.playerwarps.gui.inventory.paged.MenuBuilder;
import com.obsavex.playerwarps.gui.search.MyWarpsSearch;
import com.obsavex.playerwarps.item.PageItem;
import com.obsavex.playerwarps.data.Managers;
import com.obsavex.playerwarps.data.WarpManager;
import com.obsavex.playerwarps.player.GUIPlayer;
import com.obsavex.playerwarps.utils.ActionUtils;
import com.obsavex.playerwarps.utils.ConfigManager;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.text.ColorUtils;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class MyWarpsMenu extends AbstractWarpMenu {

    public MyWarpsMenu(PlayerWarpsPlugin plugin, WarpManager warpManager, Managers managers) {
        super(plugin, warpManager, managers);
        // When the menu is disabled in config the constructor stops here, so menuState and
        // pageInventory are never assigned by this class.
        if (!isEnabled()) return;

        this.menuState = new MyWarpsSearch(plugin, warpManager, managers);
        // Inventory size comes from mywarps.size and defaults to 36 slots when the key is absent.
        this.pageInventory = ((MenuBuilder) new MenuBuilder(ConfigManager.getMyWarpsConfig().getInt("mywarps.size", 36), "Cached")
                .onClick((event, menu) -> {

                    Player who = (Player) event.getWhoClicked();
                    // Configured item actions run for every clicked slot before the built-in slot
                    // handling below, so one slot can trigger both.
                    this.handleClick(who, event.getSlot(), ConfigManager.getMyWarpsConfig(), event.getClick(), "mywarps"
                            , (text) -> ActionUtils.runAction(who, text), "clickable-items", "items");

                    GUIPlayer guiPlayer = (GUIPlayer) warpManager.getWarpPlayer(who.getUniqueId()).getGUIPlayer();
                    // The player whose warps are listed is resolved from the viewer's GUI state;
                    // paging and sorting reopen the menu for this player, who need not be the
                    // clicker.
                    WPlayer warpPlayer = this.resolveWarpPlayer(guiPlayer);
                    ConfigurationSection section = ConfigManager.getMyWarpsConfig().getConfigurationSection("mywarps.clickable-items");

                    // Without a clickable-items section none of the built-in buttons or warp icons
                    // are handled, only the generic actions above.
                    if (section == null) return true;

                    if (ConfigUtils.getSlots(section, "next-page.slot", who).contains(event.getSlot())) {
                        // Paging passes cache=false and keeps the current sort; the new page
                        // number is checked by setPage inside openMenu, which aborts the open when
                        // it returns false.
                        this.showMyWarps(warpPlayer, who, guiPlayer.getPage() + 1, false, false);
                    } else if (ConfigUtils.getSlots(section, "previous-page.slot", who).contains(event.getSlot())) {
                        this.showMyWarps(warpPlayer, who, guiPlayer.getPage() - 1, false, false);
                    } else if (ConfigUtils.getSlots(section, "menu.slot", who).contains(event.getSlot())) {
                        managers.getCategoryMenu().openCategories(who, false);
                    } else if (ConfigUtils.getSlots(section, "sort.slot", who).contains(event.getSlot())) {
                        // Advances to the next configured sort type; when trySetSortType returns
                        // false the click does nothing further.
                        if (!guiPlayer.trySetSortType(WarpSortType.getNext(guiPlayer.getSortType(), ConfigManager.getSortTypes()),
                                section.getConfigurationSection("sort"))) return true;

                        // The warp cache is dropped so the reopened page, on the same page number,
                        // does not reuse warps cached under the old sort.
                        guiPlayer.setWarpCache(null);
                        this.showMyWarps(warpPlayer, who, guiPlayer.getPage(), false);
                    } else {
                        // The list reference is taken on the click thread, before the asynchronous
                        // task below runs.
                        List<PageItem> pageItems = guiPlayer.getPageItems();
                        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {

                            ConfigurationSection searchSection = ConfigManager.getMyWarpsConfig().getConfigurationSection("mywarps.search");
                            // The search button is honoured only when the search section exists,
                            // the slot matches and search.enabled is true; the search covers the
                            // resolved player's warps.
                            if (searchSection != null && ConfigUtils.getSlots(searchSection, "item.slot", who).contains(event.getSlot())
                                    && searchSection.getBoolean("enabled")) {
                                this.menuState.openSearch(who, "mywarps", () -> warpPlayer.getWarps(true));
                                return;
                            }

                            ConfigurationSection configSection = getSection("mywarps");
                            ItemStack available = ConfigUtils.getItem(configSection
                                    .getConfigurationSection("available-placeholder"), true);
                            ItemStack limit = ConfigUtils.getItem(configSection
                                    .getConfigurationSection("limit-placeholder"), true);
                            // Placeholder icons are recognised by equality with the configured
                            // item, not by slot. Both the generic command list and the
                            // click-specific one run, e.g. a right click also reads
                            // available-placeholder.right-commands.
                            if (available != null && available.equals(event.getCurrentItem())) {
                                configSection.getStringList("available-placeholder.commands")
                                        .forEach(text -> ActionUtils.runAction(who, text));
                                configSection.getStringList("available-placeholder." + event.getClick().name().toLowerCase() + "-commands")
                                        .forEach(text -> ActionUtils.runAction(who, text));
                                // After a placeholder click the ready flag is set back to true and
                                // no warp lookup follows.
                                guiPlayer.setReady(true);
                                return;
                            } else if (limit != null && limit.equals(event.getCurrentItem())) {
                                configSection.getStringList("limit-placeholder.commands")
                                        .forEach(text -> ActionUtils.runAction(who, text));
                                configSection.getStringList("limit-placeholder." + event.getClick().name().toLowerCase() + "-commands")
                                        .forEach(text -> ActionUtils.runAction(who, text));
                                guiPlayer.setReady(true);
                                return;
                            }

                            for (PageItem pageItem : pageItems) {
                                // Both the slot and the owning menu must match, so an item at the
                                // same slot in a different menu is skipped.
                                if (event.getSlot() != pageItem.getSlot() || !pageItem.getMenu().equals(menu)) continue;

                                Warp warp = pageItem.getWarp();
                                if (warp == null) continue;

                                // Priority order: owners, or holders of pw.admin.open as passed to
                                // isWarpOwner, go to the manage menu. Otherwise a right click
                                // opens the right-click menu when it is enabled. Failing that, the
                                // player teleports at once if the teleport menu is off, and the
                                // teleport menu opens if it is on.
                                if (warp.isWarpOwner(who, "pw.admin.open")) {
                                    guiPlayer.setPlayerWarp(warp);
                                    managers.getManageMenu().open(who);
                                    break;
                                }

                                if (managers.getRightClickMenu().isEnabled() && event.getClick() == ClickType.RIGHT) {
                                    guiPlayer.setPlayerWarp(warp);
                                    managers.getRightClickMenu().open(who);
                                    break;
                                }

                                if (!managers.getTeleportMenu().isEnabled()) {
                                    warp.getWarpLocation().teleportWarp(who, PlayerWarpTeleportEvent.Cause.MYWARPS_MENU);
                                    break;
                                }

                                guiPlayer.setPlayerWarp(warp);
                                // lastMenu records which menu the teleport menu was opened from.
                                guiPlayer.setLastMenu("mywarps");
                                managers.getTeleportMenu().open(who);
                                break;
                            }
                        });
                    }

                    return true;
                }))
                .onClose((event, menu) -> {
                    Player who = (Player) event.getPlayer();
                    ConfigManager.getMyWarpsConfig().getStringList("mywarps.close-actions").
                            forEach(text -> ActionUtils.runAction(who, text));
                    return false;
                });
        this.pageInventory.setProperty("needed_page_items", ConfigManager.getMyWarpsConfig().getBoolean("mywarps.show-needed-page-items"));

        this.cacheItems("mywarps", "items", "clickable-items");
    }

    @Override
    public boolean isEnabled() {
        return ConfigManager.getMyWarpsConfig().getBoolean("mywarps.enabled");
    }

    @Override
    public String getTitle() {
        return ColorUtils.color(ConfigManager.getMyWarpsConfig().getString("mywarps.title"));
    }

    /**
     * This method will show the player "My Warps"
     * @param target the player who we are opening for
     * @param player the player who clicked/opening
     * @param page the page to open on
     * @param clear if we should clear the search
     */
    public void showMyWarps(WPlayer target, Player player, int page, boolean clear) {
        this.showMyWarps(target, player, page, clear, false);
    }

    /**
     * With clear set, the search text and warp cache are reset before the task is queued, so the
     * task sees no active search.
     */
    public void showMyWarps(WPlayer target, Player player, int page, boolean clear, boolean cache) {
        WGUIPlayer guiPlayer = this.warpManager.getWarpPlayer(player.getUniqueId()).getGUIPlayer();
        if (clear) {
            guiPlayer.setSearch(null);
            ((GUIPlayer) guiPlayer).setWarpCache(null);
        }

        Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
            // An active search shows filtered results over the target's warps instead of the plain
            // listing.
            if (guiPlayer.getSearch() != null) {
                this.menuState.showResults(guiPlayer.getWarpPlayer(), page, () -> target.getWarps(true));
                return;
            }

            // The menu opens for the viewer's own WPlayer while the warp list comes from target,
            // which lets one player view another's warps.
            this.openMenu(guiPlayer.getWarpPlayer(), target.getWarps(true), page, this.getTitle(), cache);
        });
    }

    public void openMenu(WPlayer target, List<Warp> warps, int page, String defaultTitle, boolean cache) {
        Player player = target.getPlayer();
        ConfigurationSection section = ConfigManager.getMyWarpsConfig().getConfigurationSection("mywarps.open-requirements");
        // Requirements come from mywarps.open-requirements; when they fail nothing opens.
        if (!this.checkOpenRequirements(player, section)) return;

        PlayerWarpMenuEvent event = new PlayerWarpMenuEvent(target, defaultTitle, PlayerWarpMenuEvent.MenuType.MYWARPS);
        // Listeners may cancel the open or change its title; the title actually used is read back
        // from the event.
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;

        this.reopenMenuAsync(player);
        GUIPlayer guiPlayer = (GUIPlayer) target.getGUIPlayer();
        // setPage returning false aborts the open before any page is built.
        if (!guiPlayer.setPage(page, cache)) return;

        WPlayer warpPlayer = this.resolveWarpPlayer(guiPlayer);
        // Icons use the mywarps layout when the viewer owns the list shown or holds pw.admin.open,
        // otherwise the public pwarp layout.
        String icon = guiPlayer.getWarpPlayer().equals(warpPlayer) || player.hasPermission("pw.admin.open")
                ? "mywarps" : "pwarp";

        Menu menu = this.buildWarpPage(warps, guiPlayer, icon, true, event.getTitle());
        // A null page from buildWarpPage means nothing is opened.
        if (menu == null) return;

        // postEvent runs in the open callback, after the inventory is shown; open-actions then run
        // for the viewer.
        menu.open(player, inventory -> event.postEvent());

        ConfigManager.getMyWarpsConfig().getStringList("mywarps.open-actions")
                .forEach(text -> ActionUtils.runAction(player, text));
    }
}
