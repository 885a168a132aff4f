/*
 * Gives warp GUIs their shared behaviour. Item definitions are read from the implementer's config
 * into its ItemCache. When a menu opens, the cached items are copied into an InventoryView: one of
 * several requirement-gated items is picked for each slot, and lore and names are filled with
 * viewer, warp, category, sort and page placeholders. cacheItems must run before addItems, because
 * addItems only reads the cache. Several methods cast the WGUIPlayer to PlayerGuiState and the
 * helper itself to WarpListGui, so those types are assumed wherever the casts appear.
 */
package com.obsavex.playerwarps.gui;

import com.obsavex.playerwarps.api.player.WGUIPlayer;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WCategory;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpSortType;
import com.obsavex.playerwarps.gui.base.ClickRequirement;
import com.obsavex.playerwarps.gui.base.InventoryView;
import com.obsavex.playerwarps.gui.core.menu.PagedMenu;
import com.obsavex.playerwarps.gui.core.menu.PagedMenu.MenuItem;
import com.obsavex.playerwarps.gui.core.menu.PagedMenu.PageCounter;
import com.obsavex.playerwarps.gui.core.menu.ItemCache;
import com.obsavex.playerwarps.gui.core.menu.MenuInventory;
import com.obsavex.playerwarps.requirement.Requirements;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.placeholder.PlaceholderBuilder;
import com.obsavex.playerwarps.player.PlayerGuiState;
import com.obsavex.playerwarps.utils.color.ColorUtils;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.ItemUtils;
import com.obsavex.playerwarps.utils.LogLevel;
import com.obsavex.playerwarps.utils.MessageSender;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public interface GuiHelper {

  ConfigurationSection getConfig();

  ItemCache getCache();

  String getGuiName();

  /**
   * Fills the cache from three places in order: the entries under config, the entries under
   * otherItems, and the single search item. Each entry yields one item plus its view-requirements
   * for every slot it lists. A failure inside one entry is logged and skipped, so the remaining
   * entries are still loaded. A null section name or a missing section adds nothing.
   */
  default void cacheItems(String config, String otherItems) {
    MessageSender.log("Caching items for " + this.getCache().getName(), LogLevel.MAJOR);
    try {
      if (config != null) {
        ConfigurationSection section = this.getConfig().getConfigurationSection(config);
        Collection<String> keys = section == null ? Collections.emptyList() : section.getKeys(false);

        for (String key : keys) {
          try {
          ConfigurationSection itemConfig = section.getConfigurationSection(key);
          ConfigurationSection requirementConfig = itemConfig == null ? null : itemConfig.getConfigurationSection("view-requirements");

          ItemStack item = ItemUtils.loadItem(itemConfig, true);

          // Slots of -1 and items that failed to load (null) are dropped, so a bad entry adds no
          // cache entry rather than an empty one.
          ItemUtils.getSlots(section, key + ".slot").stream()
              .filter(i -> item != null && i != -1)
              .forEach(i -> {
                MessageSender.log("Caching item " + item + " - " + key + " for slot " + i, LogLevel.MAJOR);
                this.getCache().put(i, item, Requirements.loadRequirements(requirementConfig));
              });
          } catch (Exception e) {
            MessageSender.log("Failed to cache item " + key + ": " + e);
          }
        }
      }

      if (otherItems != null) {
        ConfigurationSection items = this.getConfig().getConfigurationSection(otherItems);
        Collection<String> keys = items == null ? Collections.emptyList() : items.getKeys(false);

        for (String key : keys) {
          // In the config named "pwarp", keys starting with "category" are skipped when categories
          // are disabled, and "mywarps" is skipped when my-warps is disabled. The && binds inside
          // each half of the ||, so each key is checked only against its own feature flag.
          if (this.getConfig().getName().equals("pwarp")
              && (key.startsWith("category") && !ConfigUtils.getCategoryConfig().getBoolean("category.enabled")
              || key.equals("mywarps") && !ConfigUtils.getMyWarpsConfig().getBoolean("mywarps.enabled"))) {
            MessageSender.log("Ignoring item placement for " + key, LogLevel.MAJOR);
            continue;
          }

          try {
          ConfigurationSection itemConfig = items.getConfigurationSection(key);
          ConfigurationSection requirementConfig = itemConfig == null ? null : itemConfig.getConfigurationSection("view-requirements");

          ItemStack item = ItemUtils.loadItem(itemConfig, true);

          ItemUtils.getSlots(items, key + ".slot").stream()
              .filter(i -> item != null && i != -1)
              .forEach(i -> {
                MessageSender.log("Caching other item " + item + " - " + key + " for slot " + i, LogLevel.MAJOR);
                this.getCache().put(i, item, Requirements.loadRequirements(requirementConfig));
                // Keys containing "-page" record the text before it as the slot's page_item. For
                // example, "previous-page" stores "previous" and "next-page" stores "next";
                // addItems later uses this to swap in the next column's item on the first or last
                // page.
                if (key.contains("-page")) {
                  this.getCache().putSlotValue(i, "page_item", key.split("-page")[0]);
                }
              });
          } catch (Exception e) {
            MessageSender.log("Failed to cache other item " + key + ": " + e);
          }
        }
      }

    } catch (Exception e) {
      // A failure outside a single item ends the item loops and only it is logged; the search item
      // below is still cached.
      MessageSender.log(String.valueOf(e));
    }

    // The search item is cached even when the item loops above ended early, but only when
    // search.enabled is true.
    if (!this.getConfig().getBoolean("search.enabled")) return;

    ConfigurationSection itemConfig = this.getConfig().getConfigurationSection("search.item");
    ItemStack item = ItemUtils.loadItem(itemConfig, true);
    ConfigurationSection requirementConfig = itemConfig == null ? null : itemConfig.getConfigurationSection("view-requirements");

    ItemUtils.getSlots(this.getConfig(), "search.item.slot").stream()
        .filter(i -> item != null && i != -1)
        .forEach(i -> {
          MessageSender.log("Caching search " + item + " for slot " + i, LogLevel.MAJOR);
          this.getCache().put(i, item, Requirements.loadRequirements(requirementConfig));
        });
  }

  /**
   * Kept as a plain delegate, so both names fill the same cache.
   */
  default void addItemKeys(String config, String otherItems) {
    this.cacheItems(config, otherItems);
  }

  /**
   * Pairs placeholderContent and replaceContent by index, so replaceContent needs at least as many
   * entries. Each placeholder adds one lazy map stage, and the replacements run only at the final
   * collect. Replacement text is colourised first, so colour codes in it are translated.
   */
  default List<String> replacePlaceholderLists(List<String> list, List<String> placeholderContent,
                                               List<String> replaceContent) {
    List<String> newList = new ArrayList<>(list);
    boolean removeLine = ConfigUtils.getSettingsConfig().getBoolean("settings.empty-line-removed");

    if (removeLine) {
      // A line counts as empty after colour codes are stripped, so a line holding only colour
      // codes is also removed.
      newList.removeIf(s -> ChatColor.stripColor(s).isEmpty());
    }

    Stream<String> stream = newList.stream();
    for (int i = 0; i < placeholderContent.size(); i++) {
      String placeholder = placeholderContent.get(i);
      String colorizedContent = ColorUtils.color(replaceContent.get(i));

      stream = stream.map(s ->
          !s.contains(placeholder)
              ? s
              : s.replace(placeholder, colorizedContent)
      );

      if (colorizedContent.isEmpty() && removeLine) {
        newList.remove(newList.stream().filter(s -> s.contains(placeholder)).findFirst().orElse(null));
      }
    }
    return stream.collect(Collectors.toList());
  }

  /**
   * When the GUI is showing another player's warps (a target UUID is set), that player is returned
   * instead of the viewer.
   */
  default WPlayer toWarpPlayer(PlayerGuiState guiPlayer) {
    return guiPlayer.getTargetUuid() != null
        ? PlayerWarpsImpl.getInstance().getWarpPlayer(guiPlayer.getTargetUuid())
        : guiPlayer.getWarpPlayer();
  }

  default String parsePlaceholders(String s, WGUIPlayer guiPlayer) {
    return this.parsePlaceholders(s, guiPlayer, null);
  }

  /**
   * Page numbers come only from WarpListGui. Elsewhere page stays -1 and pageAmount stays 0, so
   * [page] renders as 0 and [pages] as 0.
   */
  default String parsePlaceholders(String s, WGUIPlayer guiPlayer, List<MenuItem> items) {
    Warp warp = guiPlayer.getPlayerWarp();
    int pageAmount = 0;
    if (items != null && this instanceof WarpListGui) {
      pageAmount = PageCounter.count(items, (WarpListGui) this);
    }
    int page = -1;
    if (this instanceof WarpListGui) {
      page = ((WarpListGui) this).getPageInfo(((PlayerGuiState) guiPlayer).getTargetUuid()).getCurrentPage();
      // Clamps the stored page to the last real page. For example, with 3 pages and a stored page
      // of 5, page becomes 2 and [page] shows 3. With items null, pageAmount is 0, so page becomes
      // -1 and shows 0.
      if (page > pageAmount - 1) {
        page = pageAmount - 1;
      }
    }
    // [viewer] is replaced before the external placeholder parse. The other bracket placeholders
    // are replaced after it, each with "N/A" when its value is absent.
    return new PlaceholderBuilder()
        .parse((OfflinePlayer) guiPlayer.getWarpPlayer().getPlayer(),
            s.replace("[viewer]", this.toWarpPlayer(((PlayerGuiState) guiPlayer)).getName()))
        .replace("[page]", MessageSender.formatNumber(page + 1))
        .replace("[pages]", MessageSender.formatNumber(pageAmount))
        .replace("[category]", guiPlayer.getCategory() == null ? "N/A" : guiPlayer.getCategory().getName())
        .replace("[search]", guiPlayer.getSearch() == null ? "N/A" : guiPlayer.getSearch())
        .replace("[sort]", guiPlayer.getSortType() == null
            ? "N/A" : guiPlayer.getSortType().getName(ConfigUtils.getSettingsConfig()))
        .replace("[warp]", warp == null ? "N/A" : warp.getWarpName())
        .replace("[warp_display]", warp == null ? "N/A" : warp.getWarpDisplayName());
  }

  /**
   * Marks free slots as available up to the player's maximum warps and marks every later free slot
   * with the limit item. Nothing is changed unless the limit item loads and
   * limit-placeholder.enabled is true.
   */
  default MenuInventory fillLimitPlaceholders(MenuInventory inventory, List<Integer> slotList,
                                              WPlayer player, List<MenuItem> menuItems) {
    ItemStack limitItem = ItemUtils.loadItem(this.getConfig().getConfigurationSection("limit-placeholder"), true);
    if (limitItem == null || !this.getConfig().getBoolean("limit-placeholder.enabled")) return inventory;

    ItemStack accessibleItem = ItemUtils.loadItem(this.getConfig().getConfigurationSection("available-placeholder"), true);

    int size = inventory.getInventory().getSize();
    long max = player.getMaximumWarps();

    int skip = 0;
    for (int i = 0; i < size; i++) {
      final int slot = i;
      // Slots holding menu items are passed over without counting. Slots in slotList or already
      // filled increase skip, so i - skip is the index among free slots. For example, with max 3
      // and slots 0–1 filled, slots 2, 3 and 4 get the available item and slot 5 onward gets the
      // limit item.
      if (menuItems.stream().anyMatch(m -> m.slot == slot)) continue;
      if (slotList.contains(i) || inventory.getInventory().getItem(i) != null) {
        skip++;
      } else if ((i - skip) < max) {
        // When the available item is missing or disabled, free slots under the limit stay empty,
        // but later slots still get the limit item.
        if (accessibleItem == null || !this.getConfig().getBoolean("available-placeholder.enabled")) continue;
        inventory.setItem(i, accessibleItem);
      } else {
        inventory.setItem(i, limitItem);
      }
    }
    return inventory;
  }

  default void addItems(InventoryView<?> inventoryView, WGUIPlayer guiPlayer) {
    this.addItems(inventoryView, ((PlayerGuiState) guiPlayer), null);
  }

  default void addItems(InventoryView<?> inventoryView, PlayerGuiState guiPlayer,
                        Function<List<String>, List<String>> mapFunction) {
    MessageSender.log("Adding items to inventory " + inventoryView.getTitle(), LogLevel.MAJOR);
    int page = guiPlayer.getPage() + 1;
    // needed_page_items is read from the cache with a default of false, so page swapping is off
    // unless something stored it.
    boolean pageItems = (Boolean) this.getCache().getValue("needed_page_items", false);
    Player player = guiPlayer.getWarpPlayer().getPlayer();
    // Each cache row index doubles as the inventory slot it is written to. Its columns are
    // alternative items for that slot.
    for (int row = 0; row < this.getCache().getRowCount(); row++) {
      boolean shown = false;
      // Columns are walked from last to first, and every column that passes overwrites the slot.
      // The lowest-indexed passing column therefore wins. For example, if column 2 passes, column
      // 1 fails and column 0 passes, column 0 is shown.
      for (int column = this.getCache().getLastIndex(row); column >= 0; column--) {
        ItemStack item = this.getCache().getItem(row, column);
        if (item == null) {
          MessageSender.log("Item is null for slot " + row, LogLevel.MAJOR);
          continue;
        }
        List<ClickRequirement> requirements = this.getCache().getRequirements(row, column);
        Object pageItem = this.getCache().getSlotValue(row, "page_item");
        // On page 1 a "previous" item, and on the last page (the view's "pages" value) a "next"
        // item, is replaced by the item and requirements in the following column.
        if (pageItems && ((page == 1 && "previous".equals(pageItem))
            || (page == (Integer) inventoryView.getValue("pages", -1) && "next".equals(pageItem)))) {
          item = this.getCache().getItem(row, column + 1);
          requirements = this.getCache().getRequirements(row, column + 1);
        }

        if (!ItemUtils.meetsRequirements(player, requirements)) {
          // The slot is cleared only if no later column has already been shown. A failure after a
          // pass keeps the earlier item.
          if (!shown) {
            inventoryView.setItem(row, null);
          }
          MessageSender.log("Requirements not met for slot " + row);
          continue;
        }
        shown = true;

        MessageSender.log("Cloning item " + item + " for slot " + row, LogLevel.MAJOR);
        // A clone is written, so placeholder edits never change the cached item.
        this.setItem(inventoryView, Collections.singletonList(row), item == null ? null : item.clone(), guiPlayer, mapFunction);
      }
    }
  }

  /**
   * Rewrites the item's meta with viewer placeholders and then places the same instance in every
   * listed slot except -1. With a null guiPlayer the lore and name keep their text but still go
   * through mapFunction and colouring.
   */
  default void setItem(InventoryView<?> inventoryView, List<Integer> slots, ItemStack item, PlayerGuiState guiPlayer,
                       Function<List<String>, List<String>> mapFunction) {
    if (slots.isEmpty()) return;
    if (item == null || item.getItemMeta() == null) {
      MessageSender.log("ItemMeta or Item is null!", LogLevel.MAJOR);
      return;
    }

    ItemMeta meta = item.getItemMeta();

    String viewer = guiPlayer == null ? null : this.toWarpPlayer(guiPlayer).getName();

    if (meta instanceof SkullMeta) {
      SkullMeta skullMeta = (SkullMeta) meta;
      // A skull whose owner is "[owner]" (any case) is given the viewer's name as its owner.
      if (skullMeta.getOwner() != null && skullMeta.getOwner().equalsIgnoreCase("[owner]")) {
        skullMeta.setOwner(viewer);
      }
      MessageSender.log("Successfully set the owner for the item " + item, LogLevel.MAJOR);
    }

    List<String> lore = meta.getLore();
    if (lore != null) {
      PlayerWarpsImpl plugin = PlayerWarpsImpl.getInstance();
      // Fills [warp] with the current warp's display name, or leaves it when there is no warp.
      // Fills %viewer% and %sort%, where sort falls back to the plugin default. Fills %categories%
      // as one newline-joined entry per category the player has permission for, using the
      // "current" template for the selected category and "other" for the rest.
      List<String> finalLore = guiPlayer == null ? lore : lore.stream()
          .map(s -> new PlaceholderBuilder()
              .parse((OfflinePlayer) guiPlayer.getWarpPlayer().getPlayer(), (guiPlayer.getPlayerWarp() == null ? s
                  : s.replace("[warp]", guiPlayer.getPlayerWarp() == null ? ConfigUtils.getString(
                  ConfigUtils.getLangConfig(guiPlayer.getTargetUuid()), "n/a.no-warp") : guiPlayer.getPlayerWarp().getWarpDisplayName())).replace("%viewer%", viewer)
                  .replace("%categories%",
                      plugin.getWarpCategories().stream()
                          .filter(category -> category.hasPermission(guiPlayer.getWarpPlayer().getPlayer()))
                          .map(category -> ConfigUtils.getString(ConfigUtils.getPwarpConfig(),
                              "pwarp.clickable-items.category-swapper." +
                                  (category.equals(guiPlayer.getCategory()) ? "current" : "other") + "-category")
                              .replace("%category%", category.getName()))
                          .collect(Collectors.joining("\n")))
                  .replace("%sort%",
                      (guiPlayer.getSortType() == null ? plugin.getWarpSortType()
                          : guiPlayer.getSortType()).getName(ConfigUtils.getSettingsConfig())))
          ).map(ColorUtils::color).collect(Collectors.toList());

      // mapFunction runs on the already-colourised lore, so any placeholders it adds must do their
      // own colouring.
      if (mapFunction != null) {
        finalLore = mapFunction.apply(finalLore);
      }

      // Empty-line removal runs after mapFunction, so lines that mapFunction empties are removed
      // too.
      if (ConfigUtils.getSettingsConfig().getBoolean("settings.empty-line-removed")) {
        finalLore.removeIf(s -> ChatColor.stripColor(s).isEmpty());
      }

      meta.setLore(MessageSender.colorize(finalLore));
      MessageSender.log("Setting replacer lore " + item, LogLevel.MAJOR);
    }

    if (meta.hasDisplayName()) {
      String name = guiPlayer == null ? meta.getDisplayName()
          : new PlaceholderBuilder()
          .parse((OfflinePlayer) guiPlayer.getWarpPlayer().getPlayer(), meta.getDisplayName()
              .replace("%viewer%", viewer));

      // The name is passed through mapFunction as a one-line list, and only the first returned
      // line is kept. An empty result keeps the unmapped name.
      if (mapFunction != null) {
        List<String> mapped = mapFunction.apply(new ArrayList<>(Collections.singletonList(name)));
        name = mapped.isEmpty() ? name : ColorUtils.color(mapped.get(0));
      }

      meta.setDisplayName(name);
      MessageSender.log("Setting replacer name " + item, LogLevel.MAJOR);
    }

    item.setItemMeta(meta);

    slots.stream().filter(i -> i != -1).forEach(i -> {
      MessageSender.log("Setting item " + item + " for slot: " + i, LogLevel.MAJOR);
      inventoryView.setItem(i, item);
    });
  }

  /**
   * Refreshes the player's current menu, or closes the inventory when none is set. A warp list
   * resets its items first so that open rebuilds them.
   */
  default void updateViewer(Player player) {
    PlayerGuiState guiPlayer = (PlayerGuiState) PlayerWarpsImpl.getInstance()
        .getWarpPlayer(player.getUniqueId()).getGUIPlayer();
    if (guiPlayer.getWarpMenu() == null) {
      player.closeInventory();
      return;
    }

    if (guiPlayer.getWarpMenu() instanceof WarpListGui) {
      ((WarpListGui) guiPlayer.getWarpMenu()).resetItems(player);
    }
    guiPlayer.getWarpMenu().open(player);
  }

  default PagedMenu withCacheKey(PagedMenu builder, PlayerGuiState guiPlayer, WCategory category) {
    WarpSortType sortType = guiPlayer.getSortType();
    if (sortType == null) sortType = PlayerWarpsImpl.getInstance().getWarpSortType();
    // The key joins "!" with the string forms of the sort type and the category, so a null
    // category adds the text "null".
    String key = "!" + sortType + category;
    Player player = guiPlayer.getWarpPlayer().getPlayer();
    builder.setKey(player, key);
    // Drops the leading "!" from the key once the inventory is handed over
    builder.setCallback(player, (Consumer<Inventory>) inventory -> builder.setKey(player, key.substring(1)));
    return builder;
  }
}
