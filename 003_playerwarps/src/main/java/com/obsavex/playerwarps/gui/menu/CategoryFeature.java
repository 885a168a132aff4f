/*
 * Builds the category menu, which shows one icon per configured category and optionally a row of
 * sponsor slots, and routes clicks from it. Opening runs on an async task: it fires a cancellable
 * menu event, opens the base inventory with the event's title, fills category icons and sponsor
 * items, and then runs the open actions. A click on a category stores that category in the
 * player's GUI state and opens the warp list menu. Any other click is passed asynchronously to the
 * sponsor handler, which teleports to, edits, removes or starts buying a sponsored warp.
 */
package com.obsavex.playerwarps.gui.menu;

import com.obsavex.playerwarps.api.events.PlayerWarpMenuEvent;
import com.obsavex.playerwarps.api.events.PlayerWarpTeleportEvent;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WCategory;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.messages.error.ErrorMessage;
import com.obsavex.playerwarps.gui.ClosableGui;
import com.obsavex.playerwarps.gui.base.InventoryView;
import com.obsavex.playerwarps.gui.core.menu.MenuInventory;
import com.obsavex.playerwarps.integration.hook.EconomyHook;
import com.obsavex.playerwarps.player.PlayerGuiState;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.ItemUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.warp.WarpIconImpl;

import java.util.Date;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Category icons are placed from the "category-items" section, whose keys are category names.
 * Sponsor slots come from "sponsor-items", whose keys may carry a trailing "-suffix" so that one
 * sponsor id can fill several entries.
 */
public class CategoryFeature extends ClosableGui {

    public CategoryFeature(ConfigurationSection section) {
        super(section);
        // Only the "items" section is cached here; category and sponsor items are rebuilt on every
        // open.
        this.cacheItems("items", (String) null);

    }

    @Override
    public String getGuiName() {
        return config.getString("name", "category");
    }

    @Override
    public MenuInventory open(Player player, Consumer<Inventory> inventory, Function<String, String> title) {
        // When the menu is disabled, the player is sent to the warp list menu instead. Callers
        // then get that menu's result rather than null.
        if (!canOpen(player)) return null;
        if (!this.isEnabled()) {
            return configManager.getMenu(PlayerWarpMenu.class).show(player);
        }

        // A configured "prompt-category" skips this menu, but only when the player's GUI state has
        // no inventory. The category is preset and the warp list is shown directly.
        WCategory warpCategory = playerManager.getWarpCategory(config.getString("prompt-category"));
        WPlayer warpPlayer = playerManager.getWarpPlayer(player.getUniqueId());
        PlayerGuiState guiPlayer = (PlayerGuiState) warpPlayer.getGUIPlayer();

        if (guiPlayer.getInventory() == null && warpCategory != null) {
            guiPlayer.setCategory(warpCategory);
            return configManager.getMenu(PlayerWarpMenu.class).show(player);
        }
        // The menu is filled off the main thread, so this method always returns null from here on.
        // Callers receive the inventory only through the consumer.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            PlayerWarpMenuEvent menuEvent = new PlayerWarpMenuEvent(warpPlayer, parsePlaceholders(title == null ? menuTitle : title.apply(menuTitle), warpPlayer.getGUIPlayer()), PlayerWarpMenuEvent.MenuType.CATEGORY);
            Bukkit.getPluginManager().callEvent(menuEvent);
            // A cancelled event opens nothing. The callback first hands the inventory to the
            // caller's consumer and then calls postEvent. The title function returns the event's
            // title, so listeners can change it.
            MenuInventory newInv = menuEvent.isCancelled() ? null : super.open(player, inventoryGui -> {
                if (inventory != null) {
                    inventory.accept(inventoryGui);
                }
                menuEvent.postEvent();
            }, s -> menuEvent.getTitle());
            if (newInv == null) return;

            this.addItems(newInv, warpPlayer.getGUIPlayer());
            // Each key is looked up as a category name. Keys that name no category are skipped, so
            // stale config entries leave their slots empty.
            config.getConfigurationSection("category-items").getKeys(false).forEach(positionString -> {
                WCategory categoryAtSlot = playerManager.getWarpCategory(positionString);
                if (categoryAtSlot == null) {
                    return;
                }

                ItemStack itemStack;

                // The no-permission item replaces the icon only when "no-permission.enabled" is
                // true. Otherwise the category icon is shown even to players who lack the
                // permission.
                if (!categoryAtSlot.hasPermission(player) && config.getBoolean("no-permission.enabled")) {
                    itemStack = ItemUtils.createItem(config.getConfigurationSection("no-permission.item"), true);
                } else {
                    itemStack = categoryAtSlot.getIcon();
                }

                if (itemStack == null) {
                    return;
                }
                setItem(
                        newInv,
                        ItemUtils.getSlots(config, "category-items." + positionString + ".slot", player),
                        itemStack,
                        (PlayerGuiState) warpPlayer.getGUIPlayer(),
                        null);
            });

            // If the player logged off while the items were being built, sponsor items and open
            // actions are skipped.
            if (!player.isOnline()) {
                return;
            }

            // Sponsor items go here only when they are not configured to appear in the player warp
            // menu instead.
            if (!config.getBoolean("sponsor.appear-playerwarp")) {
                this.addSponsorItems(newInv, warpPlayer);
            }

            for (String command : config.getStringList("open-actions")) {
                MessageSender.runAction(player, command);
            }
        });
        return null;
    }

    /*
     * This method adds the sponsor items to the category menu.
     * @param inventory The inventory to add the items to.
     * @param warpPlayer The player who is opening the menu.
     */
    public void addSponsorItems(InventoryView<?> inventory, WPlayer warpPlayer) {
        // Nothing is added unless the "sponsor-items" section exists and "sponsor.enabled" is
        // true.
        if (config == null || config.getConfigurationSection("sponsor-items") == null || !config.getBoolean("sponsor.enabled")) {
            return;
        }
        // The sponsored warps are fetched once and then searched for each slot key.
        List<Warp> playerWarps = playerManager.getPlayerWarps(true);
        BiConsumer<ItemStack, List<Integer>> addItem = (itemStack, slots) -> this.setItem(inventory, slots, itemStack, warpPlayer == null ? null : (PlayerGuiState) warpPlayer.getGUIPlayer(), null);
        config.getConfigurationSection("sponsor-items").getKeys(false).forEach(s -> {
            List<Integer> slots = ItemUtils.getSlots(config, "sponsor-items." + s + ".item.slot", warpPlayer == null ? null : warpPlayer.getPlayer());
            // The sponsor id is the key up to its last dash, so "vip-2" gives "vip", "a-b-1" gives
            // "a-b" and "gold" stays "gold".
            String sponsorId = s.contains("-") ? s.substring(0, s.lastIndexOf("-")) : s;
            // Without a player there is no state to render from, so each slot gets a single
            // barrier item.
            if (warpPlayer == null) {
                addItem.accept(new ItemStack(Material.BARRIER, 1), slots);
                return;
            }
            Warp warp = playerWarps.stream().filter(w -> w.getSponsorWarp() != null && w.getSponsorWarp().getID().equals(sponsorId)).findFirst().orElse(null);
            // While the player's sponsor cooldown is set, a free slot shows the cooldown item. In
            // its lore, [cooldown] becomes the time left, computed as the cooldown timestamp minus
            // the current time in milliseconds.
            if (warpPlayer.getSponsorCooldown() != null && warp == null) {
                addItem.accept(
                        ItemUtils.createItem(config.getConfigurationSection("sponsor.cooldown"),
                                null,
                                lore -> lore.stream().map(ss -> ss.replace("[cooldown]", MessageSender.formatTime(warpPlayer.getSponsorCooldown() - new Date().getTime(), false))).collect(Collectors.toList()),
                                true
                        ), slots);
                return;
            }
            // A free slot with no cooldown shows the configured purchase item for that key.
            if (warp == null) {
                addItem.accept(ItemUtils.createItem(config.getConfigurationSection("sponsor-items." + s + ".item"), true), slots);
                return;
            }
            ((WarpIconImpl) warp.getWarpIcon()).createItem(
                    warpPlayer,
                    config.getConfigurationSection("sponsor.item"),
                    this,
                    lore -> lore.stream().map(ss -> ss.replace("[time]", MessageSender.formatTime(warp.getSponsorWarp().getTimeLeft(), false)).replace("[delsponsor]", warpPlayer.getPlayer().hasPermission("pw.admin.delsponsor") ? config.getString("sponsor.item.del-sponsor") : config.getString("sponsor.item.del-not-sponsor"))).collect(Collectors.toList()),
                    itemStack -> this.setItem(inventory, slots, itemStack, (PlayerGuiState) warpPlayer.getGUIPlayer(), null));
        });
    }

    /*
     * This method handles when a player clicks on a sponsor item in the category menu.
     * @param player The player who clicked the item.
     * @param clickedSlot The slot of the item that was clicked.
     * @param clickType The type of click.
     */
    public void handleSponsorClick(Player player, int clickedSlot, ClickType clickType) {
        // Resolves the clicked slot to a "sponsor-items" key by matching its "item.slot" list. The
        // sponsor id is then derived the same way as in addSponsorItems.
        String id = this.findPath(player, clickedSlot, true, "item.slot", new String[]{"sponsor-items"});
        String sponsorId = id == null ? null : id.contains("-") ? id.substring(0, id.lastIndexOf("-")) : id;
        if (id == null || config == null || !config.getBoolean("sponsor.enabled")) {
            return;
        }
        Warp warp = playerManager.getPlayerWarps(true).stream().filter(w -> w.getSponsorWarp() != null && w.getSponsorWarp().getID().equals(sponsorId)).findFirst().orElse(null);
        // A slot that already holds a sponsored warp handles the click by type. Otherwise the code
        // falls through to the purchase path further down.
        if (warp != null) {
            PlayerGuiState warpPlayer = (PlayerGuiState) playerManager.getWarpPlayer(player.getUniqueId()).getGUIPlayer();
            switch (clickType) {
                // A right click opens the visit/edit menu when it is enabled. If it is disabled,
                // control falls through to the left-click handling.
                case RIGHT:
                    VisitEditMenu visitEditMenu = configManager.getMenu(VisitEditMenu.class);
                    if (visitEditMenu.isEnabled()) {
                        warpPlayer.setPlayerWarp(warp);
                        visitEditMenu.show(player);
                        break;
                    }
                case LEFT:
                    ConfirmMenu confirmMenu = configManager.getMenu(ConfirmMenu.class);
                    if (confirmMenu.isEnabled()) {
                        warpPlayer.setPlayerWarp(warp);
                        // This menu is stored as the warp menu before the confirm menu is shown,
                        // so the confirm step has this menu as its origin.
                        warpPlayer.setWarpMenu(this);
                        confirmMenu.show(player);
                        return;
                    }
                    warp.getWarpLocation().teleportWarp(player, PlayerWarpTeleportEvent.Cause.TELEPORT_SPONSOR);
                    break;
                case SHIFT_RIGHT:
                    // Shift-right click clears the sponsor, but only for holders of the admin
                    // delete permission.
                    if (!player.hasPermission("pw.admin.delsponsor")) {
                        break;
                    }
                    // The item section is read before the sponsor is cleared, because its "price"
                    // is needed for the refund.
                    ConfigurationSection itemSection = config.getConfigurationSection("sponsor-items." + id);
                    warp.setSponsorWarp(null, -1);
                    // This handler runs async, so the refresh is scheduled on the main thread. The
                    // refresh redraws the sponsor slots only if the player's top inventory is
                    // still a MenuInventory.
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        Object topHolder = player.getOpenInventory().getTopInventory().getHolder();
                        MenuInventory inventory = topHolder instanceof MenuInventory ? (MenuInventory) topHolder : null;
                        if (inventory == null) {
                            return;
                        }
                        this.addSponsorItems(inventory, playerManager.getWarpPlayer(player.getUniqueId()));
                        inventory.refresh(player, null);
                    });
                    if (!config.getBoolean("sponsor.cancel-refund")) {
                        break;
                    }
                    // The refund goes to the warp's owner, not to the admin who clicked, and it is
                    // only made when "sponsor.cancel-refund" is true.
                    EconomyHook.economy.depositPlayer(warp.getWarpPlayer().getName(), itemSection.getDouble("price"));
                    break;
                default:
                    break;
            }
            return;
        }
        WPlayer warpPlayer = playerManager.getWarpPlayer(player.getUniqueId());
        // A player on sponsor cooldown cannot start a purchase, and the click is ignored silently.
        if (warpPlayer.getSponsorCooldown() != null) {
            return;
        }
        // Counts the player's warps that currently have a sponsor. With the default limit of 1, a
        // player who already sponsors one warp gets the max-sponsors error.
        if (warpPlayer.getWarps(true).stream().filter(w -> w.getSponsorWarp() != null).count() >= ConfigUtils.getConfig().getInt("settings.sponsor.sponsor-per-player", 1)) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.errors.max-sponsors"));
            return;
        }
        ConfigurationSection itemSection = config.getConfigurationSection("sponsor-items." + id);
        // If the first colon-separated part of the item's "auto" value parses as true, clicking
        // does nothing. A missing item section is ignored the same way.
        if (itemSection == null || Boolean.parseBoolean(ConfigUtils.getString(itemSection, "auto").split(":")[0])) {
            return;
        }

        if (itemSection.getString("permission") != null && !player.hasPermission(itemSection.getString("permission"))) {
            playerManager.getCommandHandler().getErrorSender().send(ErrorMessage.of("permissions", itemSection.getString("permission")), CommandContext.of(player));
            return;
        }
        // Starts a chat-wait action with the item's message, tagged with the custom marker
        // "sponsor-" plus the sponsor id. The inventory is then closed on the main thread, since
        // this method runs async.
        MessageSender.runAction(player, "[chat_wait] " + config.getString("sponsor-items." + id + ".message") + ":[custom] sponsor-" + sponsorId);
        Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
    }

    /*
    This method is called when a player clicks on an item in the category menu
     */
    @Override
    public boolean onClick(InventoryClickEvent event, MenuInventory holder) {
        Player player = (Player) event.getWhoClicked();
        // Click commands run for both "category-items" and "items" before any routing, so
        // configured actions fire even when the slot also opens a category.
        this.runClickCommands(player, event.getSlot(), event.getClick(), s -> MessageSender.runAction(player, s), new String[]{"category-items", "items"});
        PlayerGuiState warpPlayer = (PlayerGuiState) playerManager.getWarpPlayer(player.getUniqueId()).getGUIPlayer();
        // The matched "category-items" key is used as the category name. A slot with no match
        // gives a null category and falls through to the sponsor checks.
        WCategory warpCategory = playerManager.getWarpCategory(this.findPath(player, event.getSlot(), true, "slot", new String[]{"category-items"}));
        if (warpCategory != null) {
            warpPlayer.setCategory(warpCategory);
            withCacheKey(configManager.getMenu(PlayerWarpMenu.class), warpPlayer, warpCategory).open(player);
            return true;
        }
        // When sponsors are shown in the player warp menu instead, other clicks here have no
        // sponsor meaning.
        if (config.getBoolean("sponsor.appear-playerwarp")) {
            return true;
        }
        // The event's slot and click type are passed on to the sponsor handler, which runs off the
        // main thread. The click is always reported as handled.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> this.handleSponsorClick(player, event.getSlot(), event.getClick()));
        return true;
    }
}
