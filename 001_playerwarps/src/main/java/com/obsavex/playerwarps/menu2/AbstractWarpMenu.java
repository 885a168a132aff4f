/*
 * Builds paged warp menus from configuration sections. cacheItems loads the configured items of a
 * named section into the shared pageInventory template, recording each item's slot, view
 * requirements and any page_item property. For each viewer, addItemsFiltered copies the template
 * items into a live Menu, choosing which item to show by requirements and by page position, and
 * setItemInSlots fills in per-viewer placeholders. buildWarpPage counts the slots left free by the
 * template, works out the page count, lays out the warp icons for the current page, caches them
 * per page on the GUIPlayer and finally adds limit placeholders. reopenMenuAsync reopens whichever
 * menu type the player's GUI state records.
 */
package com.obsavex.playerwarps.menu2;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.api.player.WGUIPlayer;
import com.obsavex.playerwarps.api.player.WPayer;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.menu.inventory.MenuItemHolder;
import com.obsavex.playerwarps.menu.inventory.paged.Menu;
import com.obsavex.playerwarps.menu.inventory.paged.MenuBuilder;
import com.obsavex.playerwarps.menu.requirement.ViewRequirements;
import com.obsavex.playerwarps.item.PageItem;
import com.obsavex.playerwarps.data.Managers;
import com.obsavex.playerwarps.data.WarpManager;
import com.obsavex.playerwarps.placeholder.PlaceholderReplacer;
import com.obsavex.playerwarps.player.GUIPlayer;
import com.obsavex.playerwarps.utils.ActionUtils;
import com.obsavex.playerwarps.utils.ConfigManager;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.LogLevel;
import com.obsavex.playerwarps.utils.color.ColorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * pageInventory is read but not assigned in this class, so a subclass or caller must set it before
 * cacheItems, addItemsFiltered or buildWarpPage run, otherwise these methods throw a
 * NullPointerException.
 */
public abstract class AbstractWarpMenu extends BaseMenu<WarpManager> {

    /**
     * Gives reopenMenuAsync access to the other menus so it can reopen the one recorded for a
     * player.
     */
    public final Managers menuManager;
    protected MenuState menuState;
    /**
     * Template shared by every viewer of this menu: each slot can hold several item layers, each
     * with its own requirements, plus per-slot properties such as page_item.
     */
    public MenuBuilder pageInventory;

    public AbstractWarpMenu(PlayerWarpsPlugin plugin, WarpManager warpManager, Managers menuManager) {
        super(plugin, warpManager);
        this.menuManager = menuManager;
    }

    /**
     * Caches the items in the GUI
     *
     * @param name               The name of the menu
     * @param itemKey            The key for the items. {@code null} if there are no items.
     * @param otherItemKey       The key for other items. {@code null} if there are no other items.
     */
    public void cacheItems(final String name, final String itemKey, final String otherItemKey) {
        // getSection returns null for names that getMenuSection does not know, and then nothing is
        // cached.
        ConfigurationSection section = this.getSection(name);
        if (section == null) {
            return;
        }

        ActionUtils.log("Caching items for " + this.pageInventory.getName(), LogLevel.MAJOR);
        try {
            if (itemKey != null) {
                ConfigurationSection items = section.getConfigurationSection(itemKey);
                // A missing subsection is treated as having no keys, so the loop below simply does
                // not run.
                Collection<String> keys = items == null ? Collections.emptyList() : items.getKeys(false);
                for (String key : keys) {
                    // Each key has its own try so that one malformed entry is logged and skipped
                    // without stopping the remaining items.
                    try {
                    ConfigurationSection config = items.getConfigurationSection(key);
                    ConfigurationSection requirements = config == null ? null : config.getConfigurationSection("view-requirements");
                    ItemStack item = ConfigUtils.createItem(config, true);
                    // Slots come from "<key>.slot" in the items section; slot -1 is dropped, and a
                    // null item skips every slot. The same ItemStack instance is registered in
                    // each listed slot.
                    ConfigUtils.getSlots(items, key + ".slot").stream().filter(slot -> item != null && slot != -1)
                            .forEach(slot -> {
                        ActionUtils.log("Caching item " + item + " - " + key + " for slot " + slot, LogLevel.MAJOR);
                        // Several keys may target one slot; each call adds another layer that
                        // addItemsFiltered later chooses between using the requirements.
                        this.pageInventory.setItem(slot, item, ViewRequirements.from(requirements));
                    });
                    } catch (Exception e) {
                        ActionUtils.log(e.getMessage());
                    }
                }
            }
            if (otherItemKey != null) {
                ConfigurationSection items = section.getConfigurationSection(otherItemKey);
                Collection<String> keys = items == null ? Collections.emptyList() : items.getKeys(false);
                for (String key : keys) {
                    try {
                    // Only for the "pwarp" menu: keys starting with "category" are skipped while
                    // the category menu is disabled, and the "mywarps" key while the mywarps menu
                    // is disabled. The && binds tighter than ||, so both cases depend on name
                    // being "pwarp".
                    if (name.equals("pwarp") && (key.startsWith("category") && !ConfigManager.category().getBoolean("category.enabled")
                            || key.equals("mywarps") && !ConfigManager.myWarps().getBoolean("mywarps.enabled"))) {
                        ActionUtils.log("Ignoring item placement for " + key, LogLevel.MAJOR);
                        continue;
                    }

                    ConfigurationSection config = items.getConfigurationSection(key);
                    ConfigurationSection requirements = config == null ? null : config.getConfigurationSection("view-requirements");
                    ItemStack item = ConfigUtils.createItem(config, true);
                    ConfigUtils.getSlots(items, key + ".slot").stream().filter(slot -> item != null && slot != -1)
                            .forEach(slot -> {
                        ActionUtils.log("Caching other item " + item + " - " + key + " for slot " + slot, LogLevel.MAJOR);
                        this.pageInventory.setItem(slot, item, ViewRequirements.from(requirements));
                        // The page_item property is the text before "-page", so "next-page" stores
                        // "next" and "previous-page" stores "previous"; addItemsFiltered and the
                        // slot search in buildWarpPage read it.
                        if (key.contains("-page")) {
                            this.pageInventory.setItemProperty(slot, "page_item", key.split("-page")[0]);
                        }
                    });
                    } catch (Exception e) {
                        ActionUtils.log(e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            ActionUtils.log(e.getMessage());
        }

        // The search item is cached only when search.enabled is true in the menu's section.
        if (!section.getBoolean("search.enabled")) {
            return;
        }

        ConfigurationSection search = section.getConfigurationSection("search.item");
        ItemStack item = ConfigUtils.createItem(search, true);
        ConfigurationSection requirements = search == null ? null : search.getConfigurationSection("view-requirements");
        // Search slots are read from "search.item.slot" relative to the menu section, with the
        // same null-item and -1 filtering as above.
        ConfigUtils.getSlots(section, "search.item.slot").stream().filter(slot -> item != null && slot != -1)
                .forEach(slot -> {
            ActionUtils.log("Caching search " + item + " for slot " + slot, LogLevel.MAJOR);
            this.pageInventory.setItem(slot, item, ViewRequirements.from(requirements));
        });
    }

    /**
     * Adds items to the inventory
     *
     * @param inventory The inventory to add items to
     * @param warpPlayer The player to add items to
     */
    public void addItems(MenuItemHolder<?> inventory, WGUIPlayer warpPlayer) {
        this.addItemsFiltered(inventory, (GUIPlayer) warpPlayer, null);
    }

    /**
     * Adds items to the inventory
     * @param inventory The inventory to add items to
     * @param warpPlayer The player to add items to
     * @param modifier The modifier function
     */
    public void addItemsFiltered(MenuItemHolder<?> inventory, GUIPlayer warpPlayer,
            final Function<List<String>, List<String>> modifier) {
        ActionUtils.log("Adding items to inventory " + inventory.getName(), LogLevel.MAJOR);

        // Pages are zero-based on the GUIPlayer; adding one lets the value be compared with the
        // "pages" property, which holds the page count.
        int currentPage = warpPlayer.getPage() + 1;
        // Only when the template's needed_page_items property is true are navigation items swapped
        // on the first and last pages.
        boolean hasPageItems = this.pageInventory.getProperty("needed_page_items", false);
        Player player = warpPlayer.getWarpPlayer().getPlayer();

        // For every slot the layers are walked from the highest index down; a later, lower layer
        // that passes overwrites an earlier one, so the lowest-index passing layer ends up shown.
        for (int i = 0; i < this.pageInventory.getSize(); i++) {
            // Once any layer of this slot passes, failing layers no longer clear it. Example:
            // layer 1 passes and layer 0 fails, so the slot keeps layer 1's item.
            boolean hasRequirement = false;
            for (int j = this.pageInventory.getItemCount(i); j >= 0; j--) {
                ItemStack item = this.pageInventory.getItem(i, j);
                if (item == null) {
                    ActionUtils.log("Item is null for slot " + i, LogLevel.MAJOR);
                    continue;
                }

                List<List<String>> requirements = this.pageInventory.getRequirements(i, j);

                // page_item is a property of the slot, not of the layer, so it applies to every
                // layer in that slot.
                Object pageItem = this.pageInventory.getItemProperty(i, "page_item");
                if (hasPageItems) {
                    // On page 1 a "previous" item, and on the last page a "next" item, is replaced
                    // by the layer above it (j + 1). Example: with pages = 3 and the viewer on
                    // page 3, a "next" slot shows layer j + 1. If the menu has no "pages" property
                    // the default -1 never matches.
                    if ((currentPage == 1 && "previous".equals(pageItem))
                            || (currentPage == (int) inventory.getProperty("pages", -1) && "next".equals(pageItem))) {
                        item = this.pageInventory.getItem(i, j + 1);
                        requirements = this.pageInventory.getRequirements(i, j + 1);
                    }
                }

                if (!ConfigUtils.checkRequirements(player, requirements)) {
                    if (!hasRequirement) {
                        // The slot is cleared only while no layer of this slot has passed, so an
                        // item that failed its requirements is not left visible.
                        inventory.setItem(i, null);
                    }
                    ActionUtils.log("Requirements not met for slot " + i);
                } else {
                    hasRequirement = true;
                    ActionUtils.log("Cloning item " + item + " for slot " + i, LogLevel.MAJOR);
                    // Cloning keeps placeholder substitution from altering the cached template
                    // item; a null item from the j + 1 swap is logged and ignored by
                    // setItemInSlots.
                    this.setItemInSlots(inventory, Collections.singletonList(i), item == null ? null :
                            item.clone(), warpPlayer, modifier);
                }
            }
        }
    }

    /**
     * Applies the viewer's placeholders to the item and places it in the given slots
     */
    public void setItemInSlots(MenuItemHolder<?> inventory, List<Integer> slots, ItemStack item,
            final GUIPlayer guiPlayer, final Function<List<String>, List<String>> modifier) {
        // An empty slot list does nothing, not even placeholder work.
        if (slots.isEmpty()) {
            return;
        }

        // Without an item or meta nothing is placed in any slot.
        if (item == null || item.getItemMeta() == null) {
            ActionUtils.log("ItemMeta or Item is null!", LogLevel.MAJOR);
            return;
        }

        ItemMeta itemMeta = item.getItemMeta();
        // The viewer name comes from resolveWarpPlayer, so when a uuid is stored on the GUIPlayer
        // it is that player's name rather than the viewer's own.
        String viewerName = guiPlayer == null ? null : this.resolveWarpPlayer(guiPlayer).getName();
        if (itemMeta instanceof SkullMeta) {
            SkullMeta skullMeta = (SkullMeta) itemMeta;
            // A skull whose owner is "[owner]" (any letter case) is given the resolved viewer name
            // as owner.
            if (skullMeta.getOwner() != null && skullMeta.getOwner().equalsIgnoreCase("[owner]")) {
                skullMeta.setOwner(viewerName);
            }
            ActionUtils.log("Successfully set the owner for the item " + item, LogLevel.MAJOR);
        }

        List<String> lore = itemMeta.getLore();
        if (lore != null) {
            // Without a GUIPlayer the lore is kept as it is. Otherwise [warp], %viewer%,
            // %categories% and %sort% are replaced in each line first, then the
            // PlaceholderReplacer runs for the viewing player, and then colors are translated.
            // %categories% becomes one entry per permitted category, using the current- or
            // other-category message and joined with newlines inside a single lore line. %sort%
            // falls back to the manager's default sort type when the player has none.
            List<String> lore2 = guiPlayer == null ? lore : lore.stream()
                    .map(s -> new PlaceholderReplacer()
                            .replace(guiPlayer.getWarpPlayer().getPlayer(),
                            (guiPlayer.getPlayerWarp() == null ? s : s.replace("[warp]",
                            guiPlayer.getPlayerWarp() == null ? ConfigManager.getMessage(ConfigManager
                            .getLocaleConfig(guiPlayer.getUuid()), "n/a.no-warp") :
                            guiPlayer.getPlayerWarp().getWarpDisplayName())).replace("%viewer%", viewerName)
                    .replace("%categories%", ((WarpManager) this.warpManager).getCategories().stream()
                            .filter(category -> category.hasPermission(guiPlayer.getWarpPlayer().getPlayer()))
                            .map(category -> ConfigManager.getMessage(ConfigManager.pwarp(),
                                    "pwarp.clickable-items.category-swapper."
                                            + (category.equals(guiPlayer.getCategory()) ? "current" : "other") +
                                            "-category").replace("%category%", category.getName()
                            )).collect(Collectors.joining("\n")))
                    .replace("%sort%", guiPlayer.getSortType() == null ? ((WarpManager) this.warpManager)
                            .getWarpSortType().getName(ConfigManager.settings()) :
                            guiPlayer.getSortType().getName(ConfigManager.settings()))))
                    .map(ColorUtils::translate).collect(Collectors.toList());

            // The modifier sees the lore after all placeholders are resolved and may return a
            // different list.
            if (modifier != null) {
                lore2 = modifier.apply(lore2);
            }

            // Lines that are empty once color codes are stripped are removed after the modifier
            // has run, so lines the modifier empties are removed as well.
            if (ConfigManager.settings().getBoolean("settings.empty-line-removed")) {
                lore2.removeIf(s -> ChatColor.stripColor(s).isEmpty());
            }

            itemMeta.setLore(ActionUtils.colorLines(lore2));
            ActionUtils.log("Setting replacer lore " + item, LogLevel.MAJOR);
        }

        if (itemMeta.hasDisplayName()) {
            // The display name only gets %viewer% and the PlaceholderReplacer, without the
            // lore-only placeholders.
            String name = guiPlayer == null ? itemMeta.getDisplayName() : new PlaceholderReplacer()
                    .replace(guiPlayer.getWarpPlayer().getPlayer(), itemMeta.getDisplayName()
                            .replace("%viewer%", viewerName));

            if (modifier != null) {
                // The modifier receives a one-element mutable list; its first entry becomes the
                // name, and an empty result keeps the unmodified name.
                List<String> modified = modifier.apply(new ArrayList<>(Collections.singletonList(name)));
                name = modified.isEmpty() ? name : ColorUtils.translate(modified.get(0));
            }

            itemMeta.setDisplayName(name);
            ActionUtils.log("Setting replacer name " + item, LogLevel.MAJOR);
        }

        // Bukkit's getItemMeta returns a copy, so the edited meta must be written back before the
        // item is placed.
        item.setItemMeta(itemMeta);
        // Slot -1 is skipped, and the same ItemStack object goes into every remaining slot.
        slots.stream().filter(slot -> slot != -1).forEach(slot -> {
            ActionUtils.log("Setting item " + item + " for slot: " + slot, LogLevel.MAJOR);
            inventory.setItem(slot, item);
        });
    }

    /**
     * Build a menu with warps per page.
     *
     * @param warps The warps to build the menu with
     * @param warpPlayer The player to build the menu for
     * @param sectionName The section to get the items from
     * @param locked Whether locked warps may show the locked icon
     * @param title The title of the menu
     * @return The menu
     */
    public Menu buildWarpPage(List<Warp> warps, final GUIPlayer warpPlayer, final String sectionName,
            final boolean locked, String title) {
        // The caller's list is sorted in place by the player's sort type, except for visitedwarps,
        // which keeps the order it was given.
        if (!sectionName.equals("visitedwarps")) {
            warps.sort((o1, o2) -> ActionUtils.compareWarps(o1, o2, warpPlayer.getSortType()));
        }

        ConfigurationSection section = this.getSection(sectionName);
        if (section == null) {
            return null;
        }

        List<String> blacklisted = section.getStringList("blacklisted-slots");
        ItemStack[] items = this.pageInventory.getItems();
        // Warp slots are the menu size minus the slots that hold a non-air template item or are
        // blacklisted; a slot that is both is counted once. Example: size 54 with 18 template
        // items and 9 other blacklisted slots leaves 27.
        int slots = (int) (this.pageInventory.getSize() - IntStream.range(0, items.length)
                .filter(i -> items[i] != null && items[i].getType() != Material.AIR
                        || blacklisted.contains(String.valueOf(i))).count());
        // Example: 60 warps over 27 slots gives ceil(2.22) = 3 pages; with no warps the result is
        // 0, which is raised to 1 so an empty menu still has a page.
        int pageSize = (int) Math.ceil((float) warps.size() / slots);
        pageSize = (pageSize == 0 ? 1 : pageSize);
        // A stored page beyond the last one is clamped to the last page; when the player already
        // has an inventory open, no menu is built and null is returned.
        if (warpPlayer.getPage() + 1 > pageSize) {
            warpPlayer.setPage(pageSize - 1, false);
            if (warpPlayer.hasInventoryOpen()) {
                return null;
            }
        }

        // [page] is one-based to match [pages]; a missing category, search or sort shows "N/A".
        title = title.replace("[page]", ActionUtils.formatNumber(warpPlayer.getPage() + 1))
                        .replace("[pages]", ActionUtils.formatNumber(pageSize))
                        .replace("[category]", warpPlayer.getCategory() == null ? "N/A" :
                                warpPlayer.getCategory().getName()).replace("[search]", warpPlayer
                        .getSearch() == null ? "N/A" : warpPlayer.getSearch())
                        .replace("[sort]", warpPlayer.getSortType() == null ? "N/A" :
                                warpPlayer.getSortType().getName(ConfigManager.settings()));
        // Replaces [viewer] and then applies the PlaceholderReplacer for the viewing player.
        title = this.replaceViewerPlaceholder(title, warpPlayer);

        Menu inventory = this.warpManager.getGuiManager().createMenu(this.pageInventory.getSize(),
                title);
        inventory.setLayout(this.pageInventory.getLayout());
        // The "pages" property must be set before addItems, which reads it to recognise the last
        // page.
        inventory.setProperty("pages", pageSize);

        // Template items are placed before the warps so their slots are already taken when free
        // slots are searched.
        this.addItems(inventory, warpPlayer);
        List<PageItem> pageItems;
        // The GUIPlayer caches the page items per page index; a new map is created when there is
        // none and is stored once the page is built.
        Map<Integer, List<PageItem>> pageItemMap = warpPlayer.getPageMap();
        if (pageItemMap == null) {
            pageItemMap = new HashMap<>();
        }

        pageItems = pageItemMap.get(warpPlayer.getPage());
        WPlayer player = warpPlayer.getWarpPlayer();
        // A page that is already cached is restored from its PageItems and the warps list is not
        // consulted, so the icons stay as they were first built until the map changes.
        if (pageItems != null) {
            pageItems.forEach(pageItem -> {
                inventory.setItem(pageItem.getSlot(), pageItem.getItem());
                pageItem.apply(inventory);
            });
            warpPlayer.setPageItems(pageItems);
            return this.applyLimitPlaceholders(inventory, section, blacklisted, player, pageItems);
        }

        ConfigurationSection config = null;
        // The locked icon replaces the normal icon only when locking is requested, the pwarp
        // config enables icon-changed, and the section is not mywarps.
        boolean newLockedIcon = locked && ConfigManager.pwarp().getBoolean("pwarp.icon.locked.icon-changed")
                && !sectionName.equals("mywarps");
        if (newLockedIcon) {
            config = ConfigManager.pwarp().getConfigurationSection("pwarp.icon.locked.icon");
        }

        pageItems = new ArrayList<>();
        // Indexes into the sorted warp list: page 1 with 27 slots covers warps 27 to 53, and the
        // loop also stops at the end of the list.
        int startSlot = warpPlayer.getPage() * slots;
        int endSlot = startSlot + slots;
        // The three placeholders match the three dynamic values below by position.
        final List<String> placeholders = Arrays.asList("[favourite]", "[banned]", "[cost_time]");
        List<String> configLore = section.getStringList("icon.lore");
        for (int i = startSlot; i < endSlot && i < warps.size(); i++) {
            Warp warp = warps.get(i);
            // Picks this viewer's payment entry on the warp, if any, to show its remaining time.
            WPayer payer = warp.getPaid().stream()
                    .filter(player1 -> player1.getPayer().equals(player.getUUID()))
                    .findFirst().orElse(null);

            // Builds the favourite and banned texts from the "warp-[not-]favourite" and
            // "player-[not-]banned" message keys, then the remaining paid time or the locale's
            // no-payer message.
            final List<String> dynamicPlaceholder = Arrays.asList(ConfigManager.getMessage(ConfigManager.pwarp(),
                    "pwarp.icon.warp-" + (player.getFavouriteWarps().contains(warp) ? "" : "not-") +
                            "favourite"), ConfigManager.getMessage(ConfigManager.pwarp(), "pwarp.icon.player-" +
                    (warp.getBanned().contains(player.getUUID()) ? "" : "not-") + "banned"),
                    payer == null ? ConfigManager.getMessage(ConfigManager.getLocaleConfig(warpPlayer.getUuid()),
                            "n/a.no-payer") :
                            ActionUtils.formatTime(payer.getTimeLeft(), false));

            ItemStack item;
            // The locked icon uses the configured item, with [warp] replaced in its name and its
            // lore passed through the warp icon's getIconLore.
            if (newLockedIcon && warp.isWarpLocked() && config != null) {
                item = ConfigUtils.createItem(config, name -> name.replace("[warp]", warp.getWarpDisplayName()),
                        lore -> warp.getWarpIcon().getIconLore(lore), true);
            } else {
                item = warp.getWarpIcon().getMenuIcon(section.getString("icon.name"),
                        this.replaceListPlaceholders(configLore, placeholders, dynamicPlaceholder),
                        section.getBoolean("icon.glowing"));
            }

            // A warp without an icon is skipped and uses no slot.
            if (item == null) {
                continue;
            }

            // The first function maps a slot that carries a page_item property to the following
            // slot, and the second marks blacklisted slots as unusable for the search.
            int slot = inventory.findFreeSlot((slot0) -> {
                Object pageItem = this.pageInventory.getItemProperty(slot0, "page_item");
                return pageItem == null ? slot0 : slot0 + 1;
            }, slot0 -> blacklisted.contains(String.valueOf(slot0)));
            // When no free slot remains the loop stops, so warps still left for this page are not
            // shown.
            if (slot == -1) {
                break;
            }

            ActionUtils.log("Adding " + warp.getWarpName() + " warp to page menu " + inventory.getName() +
                    " with slot " + slot, LogLevel.MAJOR);
            inventory.setItem(slot, item);
            // Each PageItem records the warp, slot, item and menu, which is what the cached-page
            // path above uses to restore the page.
            pageItems.add(new PageItem(warp, slot, item, inventory));
        }

        warpPlayer.setPageItems(pageItems);
        pageItemMap.put(warpPlayer.getPage(), pageItems);
        warpPlayer.setPageMap(pageItemMap);
        return this.applyLimitPlaceholders(inventory, section, blacklisted, player, pageItems);
    }

    /**
     * Fills the free slots of the "mywarps" menu with the available or limit placeholder
     *
     * @param inventory The inventory to place the placeholders in
     * @param section The section to get the items from
     * @param blacklisted The blacklisted slots
     * @param player The player to check
     * @param pageItems The page items
     * @return The menu
     */
    protected Menu applyLimitPlaceholders(Menu inventory, ConfigurationSection section, List<String> blacklisted,
            WPlayer player, List<PageItem> pageItems) {
        // Only the mywarps section changes the menu, and only when its limit-placeholder item
        // exists and limit-placeholder.enabled is true; otherwise the menu is returned untouched.
        ItemStack noSlots = ConfigUtils.createItem(section.getConfigurationSection("limit-placeholder"), true);
        if (noSlots == null || !section.getName().equals("mywarps") || !section.getBoolean("limit-placeholder.enabled")) {
            return inventory;
        }

        ItemStack availableSlots = ConfigUtils.createItem(section.getConfigurationSection("available-placeholder"), true);
        int inventorySize = inventory.getInventory().getSize();
        int blacklistedSlots = 0;
        long availableMax = player.getMaximumWarps();
        for (int i = 0; i < inventorySize; i++) {
            final int slot = i;
            // Slots holding warps are skipped and not counted, so they use up part of the player's
            // allowance.
            if (pageItems.stream().anyMatch(page -> page.getSlot() == slot)) {
                continue;
            }

            // Blacklisted or otherwise occupied slots are counted so that i - blacklistedSlots is
            // the position of slot i among warp and free slots.
            if (blacklisted.contains(String.valueOf(i)) || inventory.getInventory().getItem(i) != null) {
                blacklistedSlots++;
                continue;
            }

            // Example: maximum 5, template items in slots 0-8 and warps in 9 and 10; slots 11-13
            // (positions 2-4) get the available placeholder and slot 14 onwards (position 5) gets
            // the limit placeholder.
            if (i - blacklistedSlots < availableMax) {
                // Without an available-placeholder item, or with it disabled, slots within the
                // allowance stay empty.
                if (availableSlots != null && section.getBoolean("available-placeholder.enabled")) {
                    inventory.setItem(i, availableSlots);
                }
            } else {
                inventory.setItem(i, noSlots);
            }
        }
        return inventory;
    }

    /**
     * The menu sections
     *
     * @param encapsulation The section name
     * @return The configuration section
     */
    public static ConfigurationSection getMenuSection(final String encapsulation) {
        // Maps a menu name to the root section of its config file; any other name returns null,
        // which makes cacheItems and buildWarpPage return early.
        switch (encapsulation) {
            case "pwarp":
                return ConfigManager.pwarp().getConfigurationSection("pwarp");
            case "mywarps":
                return ConfigManager.myWarps().getConfigurationSection("mywarps");
            case "category":
                return ConfigManager.category().getConfigurationSection("category");
            case "managewarp":
                return ConfigManager.manageWarp().getConfigurationSection("managewarp");
            case "visitedit":
                return ConfigManager.visitEdit().getConfigurationSection("visitedit");
            case "visitedwarps":
                return ConfigManager.visitedWarps().getConfigurationSection("visitedwarps");
            case "favourite":
                return ConfigManager.favourite().getConfigurationSection("favourite");
            case "confirm":
                return ConfigManager.confirm().getConfigurationSection("confirm");
            case "rate":
                return ConfigManager.rate().getConfigurationSection("rate");
            default:
                return null;
        }
    }

    /**
     * The menu sections
     *
     * @param name The section name
     * @return The configuration section
     */
    @Override
    protected ConfigurationSection getSection(final String name) {
        // The BaseMenu hook is answered by the static lookup, so instance and static callers get
        // the same sections.
        return getMenuSection(name);
    }

    /**
     * Replaces the placeholders within the {@code placeholders} List with the {@code newPlaceholders}
     *
     * @param toReplace The list to replace the placeholders in
     * @param placeholders The placeholders to replace
     * @param newPlaceholders The new placeholders
     * @return The list with the placeholders replaced
     */
    public List<String> replaceListPlaceholders(final List<String> toReplace, final List<String> placeholders,
            final List<String> newPlaceholders) {
        // Working on a copy leaves the caller's config lore unchanged when lines are removed.
        List<String> lore = new ArrayList<>(toReplace);

        boolean removeLines = ConfigManager.settings().getBoolean("settings.empty-line-removed");
        if (removeLines) {
            lore.removeIf(s -> ChatColor.stripColor(s).isEmpty());
        }

        // The stream is only evaluated at collect, and ArrayList's spliterator binds late, so
        // lines removed inside the loop are also missing from the result.
        Stream<String> stream = lore.stream();
        for (int i = 0; i < placeholders.size(); i++) {
            String placeholder = placeholders.get(i);
            String newPlaceholder = newPlaceholders.get(i);
            // Placeholder i is replaced by newPlaceholders entry i, so newPlaceholders needs at
            // least as many entries as placeholders or get(i) throws.
            stream = stream.map(s -> (!s.contains(placeholder) ? s : s.replace(placeholder, newPlaceholder)));

            // With an empty replacement and line removal on, only the first line that contains the
            // placeholder is dropped; when no line matches, remove(null) changes nothing.
            if (newPlaceholder.isEmpty() && removeLines) {
                lore.remove(lore.stream().filter(s -> s.contains(placeholder)).findFirst().orElse(null));
            }
        }

        return stream.collect(Collectors.toList());
    }

    /**
     * Returns the warp player of the GUI player's stored uuid, or the GUI player's own warp player when none is set
     *
     * @param warpPlayer The player to get the warp player from
     * @return The resolved warp player
     */
    protected WPlayer resolveWarpPlayer(GUIPlayer warpPlayer) {
        // With a stored uuid the player is looked up through the warp manager; otherwise the
        // GUIPlayer's own warp player is used.
        WPlayer player = warpPlayer.getUuid() != null ? this.warpManager.getWarpPlayer(warpPlayer.getUuid())
                : warpPlayer.getWarpPlayer();
        return player;
    }

    /**
     * Replaces the viewer placeholder with the viewer name
     *
     * @param text The text to replace the viewer placeholder in
     * @param guiPlayer The player to get the viewer name from
     */
    protected String replaceViewerPlaceholder(String text, WGUIPlayer guiPlayer) {
        // [viewer] gets the resolved player's name, but the PlaceholderReplacer runs for the
        // player who is actually viewing. A WGUIPlayer that is not a GUIPlayer causes a
        // ClassCastException.
        return new PlaceholderReplacer().replace(guiPlayer.getWarpPlayer().getPlayer(),
                text.replace("[viewer]", this.resolveWarpPlayer((GUIPlayer) guiPlayer).getName()));
    }

    /**
     * Reopens the menu asynchronously
     *
     * @param player The player to reopen the menu for
     */
    protected void reopenMenuAsync(Player player) {
        // The lookup and reopening run on an asynchronous Bukkit scheduler task, not on the
        // calling thread.
        Bukkit.getScheduler().runTaskAsynchronously(this.plugin,() -> {
            GUIPlayer guiPlayer = (GUIPlayer) ((WarpManager) this.warpManager).getWarpPlayer(player.getUniqueId())
                    .getGUIPlayer();
            WPlayer warpPlayer = this.resolveWarpPlayer(guiPlayer);
            // Without a recorded menu type there is nothing to reopen.
            if (guiPlayer.getMenuType() == null) {
                return;
            }

            // Each case reopens at the stored page; any other menu type, such as managewarp or
            // confirm, is ignored. The category menu opens without a page.
            switch (guiPlayer.getMenuType()) {
                case "pwarp":
                    this.menuManager.pwarp().open(warpPlayer, guiPlayer.getCategory(), guiPlayer.getPage(), false);
                    break;
                case "visitedwarps":
                    this.menuManager.visitedWarps().open(warpPlayer, player, guiPlayer.getPage(), false);
                    break;
                case "mywarps":
                    this.menuManager.myWarps().open(warpPlayer, player, guiPlayer.getPage(), false);
                    break;
                case "favourite":
                    this.menuManager.favourite().open(warpPlayer, player, guiPlayer.getPage(), false);
                    break;
                case "category":
                    this.menuManager.category().open(player, false);
                    break;
            }
        });
    }
}
