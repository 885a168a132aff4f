/*
 * Shows a paginated list of the ratings left on a player's selected warp, driven by the "rate"
 * section of the menu config. fetchAndOpenPage requires the menu to be enabled, the GUIPlayer to
 * be ready and a warp to be selected. It clears the ready flag and hands the warp's rate map to
 * openRatesMenu on an async task. openRatesMenu checks requirements, fires a cancellable event,
 * validates the page and builds the menu through createPageMenu. Every early exit sets ready back
 * to true; otherwise the open callback does. Laid-out items are cached per page number on the
 * GUIPlayer, so revisiting a page reuses them.
 */
package com.obsavex.playerwarps.menu;

import com.obsavex.playerwarps.api.events.PlayerWarpMenuEvent;
import com.obsavex.playerwarps.api.player.WGUIPlayer;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WRate;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.data.PageItem;
import com.obsavex.playerwarps.menu2.AbstractWarpMenu;
import com.obsavex.playerwarps.gui.framework.inventory.Menu;
import com.obsavex.playerwarps.gui.framework.inventory.MenuBuilder;
import com.obsavex.playerwarps.data.Managers;
import com.obsavex.playerwarps.data.WarpManager;
import com.obsavex.playerwarps.player.GUIPlayer;
import com.obsavex.playerwarps.utils.ActionUtils;
import com.obsavex.playerwarps.utils.ConfigManager;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.LogLevel;
import com.obsavex.playerwarps.utils.text.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class RateMenu extends AbstractWarpMenu {

    public RateMenu(PlayerWarpsPlugin plugin, WarpManager warpManager, Managers managers) {
        super(plugin, warpManager, managers);
        if (!isEnabled()) return;
        // The "Cached" title is never shown, because createPageMenu builds each menu with its own
        // computed title; size defaults to 54.
        this.pageInventory = new MenuBuilder(ConfigManager.getMenuConfig().getInt("rate.size", 54), "Cached").onClick((event, button) -> {
            Player player = (Player) event.getWhoClicked();

            GUIPlayer GUIPlayer = (GUIPlayer) warpManager.getWarpPlayer(player.getUniqueId()).getGUIPlayer();
            Warp warp = GUIPlayer.getPlayerWarp();
            // This localized text stands in for both warp placeholders when no warp is selected.
            String n_A = ConfigManager.getMessage(ConfigManager.getLocale(player), "n/a.no-warp");
            handleClick(player, event.getSlot(), ConfigManager.getMenuConfig(), event.getClick(), "rate", (s) -> {
                ActionUtils.executeAction(player, s, (message) -> message.replace("%warp_display%", warp == null ? n_A : warp.getWarpDisplayName()).replace("%warp%", warp == null ? n_A : warp.getWarpName()));
            }, "clickable-items", "items");
            ConfigurationSection items = ConfigManager.getMenuConfig().getConfigurationSection("rate.clickable-items");
            if (items == null) return true;
            if (ConfigUtils.getSlots(items, "next-page.slot", player).contains(event.getSlot())) {
                // The page is not range-checked here; openRatesMenu and createPageMenu decide
                // whether the next page exists.
                this.fetchAndOpenPage(GUIPlayer.getWarpPlayer(), GUIPlayer.getPage() + 1, false, false);
                return true;
            }
            if (ConfigUtils.getSlots(items, "previous-page.slot", player).contains(event.getSlot())) {
                // From page 0 this asks for page -1; GUIPlayer.setPage decides whether that is
                // accepted.
                this.fetchAndOpenPage(GUIPlayer.getWarpPlayer(), GUIPlayer.getPage() - 1, false, false);
                return true;
            }
            return true;
        }).onClose((event, menu) -> {
            Player player = (Player) event.getPlayer();
            WPlayer pls = warpManager.getWarpPlayer(player.getUniqueId());
            WGUIPlayer GUIPlayer = pls.getGUIPlayer();
            Warp warp = GUIPlayer.getPlayerWarp();
            ConfigManager.getMenuConfig().getStringList("rate.close-actions").forEach(s -> {
                ActionUtils.executeAction(player, s, message -> warp == null ? message : message.replace("%warp_display%", warp.getWarpDisplayName()).replace("%warp%", warp.getWarpName()));
            });
            return false;
        });
        // Stored as a property on the shared template, so it applies to every viewer.
        this.pageInventory.setProperty("needed_page_items", ConfigManager.getMenuConfig().getBoolean("rate.show-needed-page-items"));
        this.registerConfigKeys("rate", "items", "clickable-items");
    }

    @Override
    public boolean isEnabled() {
        return ConfigManager.getMenuConfig().getBoolean("rate.enabled");
    }

    @Override
    public String getTitle() {
        return ColorUtils.colorize(ConfigManager.getMessage(ConfigManager.getMenuConfig(), "rate.title"));
    }

    /**
     * Opens without a fresh fetch (fetch is false).
     */
    public void openPage(final WPlayer player, int page, boolean ignoreUpdateCheck) {
        this.fetchAndOpenPage(player, page, ignoreUpdateCheck, false);
    }

    public void fetchAndOpenPage(final WPlayer player, final int page, boolean ignoreUpdateCheck, final boolean fetch) {
        //check if the menu is enabled
        if (!this.isEnabled()) return;
        //get the GUIPlayer and make sure it is ready and has a warp selected
        final WGUIPlayer GUIPlayer = player.getGUIPlayer();
        final Warp warp = GUIPlayer.getPlayerWarp();
        // notReady means an earlier open for this player has not finished, so concurrent opens are
        // dropped.
        if (GUIPlayer.notReady() || warp == null) return;
        //make sure they now can't open a menu
        GUIPlayer.setReady(false);

        // A forced update clears the search and the cached page items so every page is rebuilt
        // from the current rates.
        if (ignoreUpdateCheck) {
            GUIPlayer.setSearch(null);
            ((GUIPlayer) GUIPlayer).setPageItems(null);
        }
        // The title is resolved now on the calling thread; the rate map itself is passed to the
        // async task.
        Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> this.openRatesMenu(player, warp.getWarpRate().getRates(), page, getTitle(), fetch));
    }

    public void openRatesMenu(WPlayer whose, Map<UUID, WRate.RateEntry> entrySet, int page, final String title, boolean fetch) {
        final Player player = whose.getPlayer();
        if (!this.checkOpenRequirements(player, ConfigManager.getMenuConfig().getConfigurationSection("open-requirements"))) {
            whose.getGUIPlayer().setReady(true); //they'll be able to click to open the menu
            return;
        }

        PlayerWarpMenuEvent event = new PlayerWarpMenuEvent(whose, title, PlayerWarpMenuEvent.MenuType.RATE);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            whose.getGUIPlayer().setReady(true); //they'll be able to click to open the menu
            return;
        }

        // The previous menu is closed only after requirements and the event have passed, so a
        // refused open leaves it showing.
        this.closeExistingMenu(player);
        GUIPlayer GUIPlayer = (GUIPlayer) whose.getGUIPlayer();

        //prevent going over the page
        if (!GUIPlayer.setPage(page, fetch)) {
            GUIPlayer.setReady(true); //they'll be able to click to open the menu
            return;
        }

        //create page menu and put the items in it
        Menu menu = this.createPageMenu(new ArrayList<>(entrySet.values()), GUIPlayer, event.getTitle());
        // Null means no rate section exists or the page was past the last one (it has just been
        // clamped).
        if (menu == null) {
            GUIPlayer.setReady(true); //they'll be able to click to open the menu
            return;
        }
        //open the menu and make sure all the data is set
        menu.openMenu(player, (inventory) -> {
            //set that they now can click to open the menu
            GUIPlayer.setReady(true);

            event.postEvent();
        });

        // The warp is read again from the GUIPlayer for the open-action placeholders.
        Warp warp = GUIPlayer.getPlayerWarp();
        ConfigManager.getMenuConfig().getStringList("rate.open-actions").forEach(s -> {
            ActionUtils.executeAction(player, s, message -> warp == null ? message : message.replace("%warp_display%", warp.getWarpDisplayName()).replace("%warp%", warp.getWarpName()));
        });
    }

    /**
     * Returns null without opening when the rate section is missing or the requested page is out
     * of range.
     */
    public Menu createPageMenu(List<WRate.RateEntry> keys, GUIPlayer player, final String title) {
        ConfigurationSection items = this.getSection("rate");
        if (items == null) return null;
        List<String> blacklistedSlots = items.getStringList("blacklisted-slots");
        ItemStack[] trueItems = this.pageInventory.getItems();
        // Usable slots are the template size minus slots that hold a non-air item or are
        // blacklisted, each counted once; e.g. 54 slots with 9 border items and 2 empty
        // blacklisted slots gives 43.
        int pageSize = (int) (this.pageInventory.getSize() - IntStream.range(0, trueItems.length).filter(i -> trueItems[i] != null && trueItems[i].getType() != Material.AIR || blacklistedSlots.contains(String.valueOf(i))).count());

        // e.g. 100 rates at 43 per page gives ceil(2.33) = 3 pages.
        int maxPages = (int) Math.ceil((float) keys.size() / pageSize);
        // With no rates there is still one (empty) page.
        if (maxPages == 0) maxPages = 1;
        // Pages are zero-based; e.g. page index 3 with 3 pages is clamped to 2 and null is
        // returned, so the caller only re-enables ready.
        if (player.getPage()+1 > maxPages) {
            player.setPage(maxPages-1, false);
            return null;
        }

        // [page] is shown one-based and [pages] is the total page count.
        Menu menu = this.warpManager.getGuiManager().createMenu(this.pageInventory.getSize(), this.replaceViewerPlaceholder(title.replace("[page]", ActionUtils.formatNumber(player.getPage() + 1))
                .replace("[pages]", ActionUtils.formatNumber(maxPages)), player));
        menu.setFillItems(this.pageInventory.getBorderItems());
        menu.setProperty("pages", maxPages);

        this.addItems(menu, player);
        Map<Integer, List<PageItem>> pages = player.getPageItems();
        // A fresh map created here is stored on the player below, once this page is added.
        if (pages == null) pages = new HashMap<>(); //make sure the map isn't null
        List<PageItem> pageItems = pages.get(player.getPage());
        final WPlayer whose = player.getWarpPlayer();

        //if the page items aren't null, that means they have already looked on this page
        if (pageItems != null) {
            //simply set all the items and return
            pageItems.forEach(item -> menu.setItem(item.getSlot(), item.getItem()));
            player.setCurrentPageItems(pageItems);
            return this.applyLimitPlaceholders(menu, items, blacklistedSlots, whose, pageItems);
        }
        //make a new empty list to add PageItems to
        pageItems = new ArrayList<>();

        // e.g. page 1 at 43 per page covers indexes 43 to 85; the loop also stops at the end of
        // the list.
        int start = player.getPage() * pageSize;
        int end = start + pageSize;
        
        List<String> lore = items.getStringList("icon.lore");
        //go through and add all the items it should be able to
        for (int i = start; i < end && i < keys.size(); i++) {
            WRate.RateEntry entry = keys.get(i);
            // Lore goes through replaceListPlaceholders with empty lists before each entry builds
            // its icon.
            ItemStack item = entry.getMenuIcon(items.getString("icon.name"), replaceListPlaceholders(lore, Collections.emptyList(), Collections.emptyList()), items.getBoolean("icon.glowing"));
            if (item == null) continue;
            //get a valid slot, skipping page item slots and blacklisted slots
            int slot = menu.findFreeSlot(s -> this.pageInventory.getProperty(s, "page_item") == null ? s : s+1, s -> blacklistedSlots.contains(String.valueOf(s)));
            //if the slot == -1, that means no free slot could be found
            if (slot == -1) break;

            ActionUtils.log("Adding " + entry.getRater() + " rate to page menu " + menu.getTitle() + " with slot " + slot, LogLevel.MAJOR);
            menu.setItem(slot, item);
            //add the page item to the list
            pageItems.add(new PageItem(null, slot, item, menu));
        }
        player.setCurrentPageItems(pageItems);
        // The cache is keyed by page number, so a later visit to this page takes the branch above.
        pages.put(player.getPage(), pageItems); //cache the page items into the map
        player.setPageItems(pages); //set the new map with the added pages
        // Limit placeholders are applied on both the cached and the freshly built path.
        return this.applyLimitPlaceholders(menu, items, blacklistedSlots, whose, pageItems);
    }
}
