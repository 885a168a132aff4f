/*
 * Shows the management menu for the warp currently stored on the player's GUI state, configured
 * from the managewarp section. The constructor builds one template. Its click handler runs
 * configured commands with %warp_display%, %warp% and, for an item's plain commands, %viewer%
 * filled from that warp. open checks requirements, fires a cancellable menu event and turns away
 * players who fail isWarpOwner with pw.admin.open. It then opens a copy of the template titled
 * with the warp name. Ten ticks after an item click, the player is moved back to the warps list or
 * the main menu if the warp is gone or the item is marked back.
 */
package com.obsavex.playerwarps.menu;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.api.events.PlayerWarpMenuEvent;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.menu2.AbstractWarpMenu;
import com.obsavex.playerwarps.gui.framework.menu.Menu;
import com.obsavex.playerwarps.gui.framework.menu.MenuBuilder;
import com.obsavex.playerwarps.data.Managers;
import com.obsavex.playerwarps.data.WarpManager;
import com.obsavex.playerwarps.players.GUIPlayer;
import com.obsavex.playerwarps.utils.ActionUtils;
import com.obsavex.playerwarps.utils.ConfigManager;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.color.ColorUtils;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class ManageWarpMenu extends AbstractWarpMenu {

    public ManageWarpMenu(PlayerWarpsPlugin pl, WarpManager warpManager, Managers managers) {
        super(pl, warpManager, managers);
        // A disabled menu leaves the template unset.
        if (!isEnabled()) return;
        // Size falls back to 27 slots. This title is fixed when the menu is built, but open gives
        // each copy its own title.
        this.menu = new MenuBuilder(ConfigManager.getManageWarpConfig().getInt("managewarp.size", 27), this.getTitle())
        .onClick((e, menu) -> {
            Player player = (Player) e.getWhoClicked();
            GUIPlayer guiPlayer = (GUIPlayer) warpManager.getWarpPlayer(player.getUniqueId()).getGUIPlayer();
            Warp warp = guiPlayer.getPlayerWarp();
            // Clicks are ignored while no warp is stored on the GUI state.
            if (warp == null) return true;
            // Clickable-item actions only get %warp_display% and %warp% replaced, and they run
            // before the menu slot check.
            runClickActions(player, e.getSlot(), ConfigManager.getManageWarpConfig(), e.getClick(),
            "managewarp", (command) -> ActionUtils.runActionReplacing(player, command, (msg) -> {
               return msg.replace("%warp_display%", warp.getWarpDisplayName()).replace("%warp%", warp.getWarpName());
            }), "clickable-items");

            WPlayer viewer = resolveWarpPlayer(guiPlayer);
            ConfigurationSection clickable = ConfigManager.getManageWarpConfig().getConfigurationSection("managewarp.clickable-items");

            if (ConfigUtils.getSlots(clickable, "menu.slot", player).contains(e.getSlot())) {
                // The menu slot sends the viewer back to page 0 of their warps list.
                managers.getPlayerWarpsMenu().openWarpsPage(viewer, player, 0, false);
                return true;
            }

            // The click stops on a slot with no configured item, or on a warp no longer found by
            // id in the manager, so commands never run against a removed warp.
            String itemKey = getClickedItem(player, e.getSlot(), "managewarp", "items");
            if (itemKey == null) return true;
            if (warpManager.getWarpById(warp.getID()) == null) return true;
            // Plain commands run for every click type. The click-specific list comes after:
            // ClickType.SHIFT_LEFT reads itemKey.shift_left-commands, and a right click reads
            // itemKey.right-commands.
            ConfigManager.getManageWarpConfig().getStringList(itemKey + ".commands").forEach(command -> {
                ActionUtils.runActionReplacing(player, command, (message) -> {
                    message = message.replace("%warp_display%", warp.getWarpDisplayName());
                    message = message.replace("%warp%", warp.getWarpName());
                    message = message.replace("%viewer%", viewer.getName());
                    return message;
                });
            });

            ConfigManager.getManageWarpConfig().getStringList(itemKey + "." + e.getClick().name().toLowerCase() + "-commands").forEach(command -> {
                ActionUtils.runActionReplacing(player, command, (message) -> {
                    message = message.replace("%warp_display%", warp.getWarpDisplayName());
                    message = message.replace("%warp%", warp.getWarpName());
                    return message;
                });
            });

            // A second pass runs item actions, with null where the first pass gave the managewarp
            // key.
            runClickActions(player, e.getSlot(), ConfigManager.getManageWarpConfig(), e.getClick(),
            null, (command) -> ActionUtils.runActionReplacing(player, command, (message) -> {
               message = message.replace("%warp_display%", warp.getWarpDisplayName());
               message = message.replace("%warp%", warp.getWarpName());
               return message;
            }), "items");
            // The delay lets the effects of the commands above reach the manager before the check.
            // When the viewer has no warps left, the main menu opens instead of an empty list.
            Bukkit.getScheduler().runTaskLater(pl, () -> {
                // Go back once the warp is gone or the item is configured to return
                if (warpManager.getWarpById(warp.getID()) == null || ConfigManager.getManageWarpConfig().getBoolean(itemKey + ".back")) {
                    if (viewer.getWarps(true).isEmpty()) {
                        managers.getMainMenu().openMain(player, true);
                        return;
                    }

                    managers.getPlayerWarpsMenu().openWarpsPage(viewer, player, 0, true);
                }
            }, 10);
            return true;
        })
        .onClose((e, menu) -> {
            Player player = (Player) e.getPlayer();
            // The stored warp may be null on close, and then close actions run with their
            // placeholders unchanged.
            Warp warp = warpManager.getWarpPlayer(player.getUniqueId()).getGUIPlayer().getPlayerWarp();
            ConfigManager.getManageWarpConfig().getStringList("managewarp.close-actions").forEach((command) ->
                    ActionUtils.runActionReplacing(player, command, (message) -> {
                        return warp == null ? message : message
                                .replace("%warp_display%", warp.getWarpDisplayName())
                                .replace("%warp%", warp.getWarpName());
                    }));
            return false;
        });
        loadItems("managewarp", "items", "clickable-items");
    }

    @Override
    public boolean isEnabled() {
        return ConfigManager.getManageWarpConfig().getBoolean("managewarp.enabled");
    }

    @Override
    public String getTitle() {
        return ColorUtils.color(ConfigManager.getManageWarpConfig().getString("managewarp.title"));
    }

    public void open(Player player) {
        // The disabled check comes first because the template does not exist when the menu is off.
        if (!isEnabled()) return;
        ConfigurationSection requirements = ConfigManager.getManageWarpConfig().getConfigurationSection("open-requirements");
        if (!this.meetsRequirements(player, requirements)) return;
        WPlayer warpPlayer = this.warpManager.getWarpPlayer(player.getUniqueId());
        PlayerWarpMenuEvent e = new PlayerWarpMenuEvent(
                warpPlayer, menu.getTitle(),
                PlayerWarpMenuEvent.MenuType.MANAGEWARP
        );
        Bukkit.getPluginManager().callEvent(e);

        if (e.isCancelled()) return;
        prepareOpen(player);
        Warp warp = warpPlayer.getGUIPlayer().getPlayerWarp();
        // Players who fail isWarpOwner with the pw.admin.open node get the warp-dont-own message
        // in their own language, and nothing opens.
        if (!warp.isWarpOwner(player, "pw.admin.open")) {
            ActionUtils.sendMessage(player, ConfigManager.getMessage(ConfigManager.getLang(player),
                    "lang.errors.warp-dont-own"));
            return;
        }

        // Each open builds a new menu from the template. [warp] in the event title becomes the
        // warp name, then the viewer placeholder is replaced.
        Menu menu = this.warpManager.getMenuCreator().create(this.menu, (input) -> {
            return this.replaceViewerPlaceholder(e.getTitle().replace("[warp]", warp.getWarpName()),
                    warpPlayer.getGUIPlayer());
        });
        // Item lore is passed through the warp icon's getIconLore before the menu opens.
        applyItems(menu, (GUIPlayer) warpPlayer.getGUIPlayer(), (lore) -> {
            return warp.getWarpIcon().getIconLore(lore);
        });
        // postEvent runs from the open callback. Open-actions run right after the open call, with
        // the warp placeholders filled.
        menu.open(player, (inv) -> {
            e.postEvent();
        });
        ConfigManager.getManageWarpConfig().getStringList("managewarp.open-actions").forEach((command) -> {
            ActionUtils.runActionReplacing(player, command, (message) -> {
               return message.replace("%warp_display%", warp.getWarpDisplayName())
                        .replace("%warp%", warp.getWarpName());
            });
        });
    }
}
