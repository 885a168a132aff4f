/*
 * Shows a configured menu for the warp held in the player's GUI state and handles clicks on it.
 * openMenu checks access and then works on an async task. There it fires a PlayerWarpMenuEvent
 * that listeners may cancel or retitle, opens the inventory through the parent class, fills it
 * with clickable and warp items, and runs the open-actions. onClick runs clickable-item commands
 * and may jump to the CategoryFeature menu. Otherwise it runs the matching item's commands with
 * warp placeholders and may reopen PlayerWarpMenu. Both paths read the warp from PlayerGuiState.
 */
package com.obsavex.playerwarps.gui.menu;

import com.obsavex.playerwarps.api.events.PlayerWarpMenuEvent;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.gui.ClosableGui;
import com.obsavex.playerwarps.gui.core.menu.MenuInventory;
import com.obsavex.playerwarps.player.PlayerGuiState;
import com.obsavex.playerwarps.utils.ItemUtils;
import com.obsavex.playerwarps.utils.MessageSender;

import java.util.function.Consumer;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class VisitEditMenu extends ClosableGui {
	

	public VisitEditMenu(ConfigurationSection config) {
		super(config);
		// Caches the clickable-items section once at construction; onClick matches its slots
		// against the same section.
		cacheItems(null, "clickable-items");

	}

	@Override
	public String getGuiName() {
		return this.config.getString("name", "visitedit");
	}

	@Override
	public MenuInventory openMenu(Player player, Consumer<Inventory> inventory, Function<String, String> func) {
		if (!this.canOpen(player)) return null;
		if (!this.isOpenable()) return null;

		WPlayer wPlayer = this.playerManager.getWarpPlayer(player.getUniqueId());
		PlayerGuiState state = (PlayerGuiState) wPlayer.getGUIPlayer();
		// The menu is built off the main thread, so the inventory only reaches callers through the
		// inventory consumer.
		Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
			String title = this.defaultTitle;
			title = func == null ? title : func.apply(title);
			// Placeholders are filled in before the event fires, so listeners see the final title
			// and may replace it. The parent open below then uses event.getTitle() rather than the
			// original title.
			PlayerWarpMenuEvent event = new PlayerWarpMenuEvent(wPlayer, this.parsePlaceholders(title, state), PlayerWarpMenuEvent.MenuType.CONFIRM);
			Bukkit.getPluginManager().callEvent(event);
			if (event.isCancelled()) return;

			// Once the inventory exists, the caller's callback runs first and postEvent runs after
			// it.
			MenuInventory menuInventory = super.openMenu(player, a -> {
				if (inventory != null) inventory.accept(a);
				event.postEvent();
			}, (c) -> event.getTitle());
			if (menuInventory == null) return;

			Warp playerWarp = state.getPlayerWarp();

			// Every lore line goes through the warp icon's replaceLore, so warp placeholders
			// resolve in both the cached and the per-key items.
			this.addItems(menuInventory, (PlayerGuiState) this.playerManager.getWarpPlayer(player.getUniqueId()).getGUIPlayer(), s -> playerWarp.getWarpIcon().replaceLore(s));

			ConfigurationSection items = this.config.getConfigurationSection("items");
			if (items != null) {
				items.getKeys(false).forEach(key -> {
					ItemStack item = ItemUtils.createItem(items.getConfigurationSection(key), null, s -> playerWarp.getWarpIcon().replaceLore(s), true);
					ItemUtils.getSlots(items, key + ".slot", player).forEach(slot -> {
						// Skips an item that failed to build and a slot of -1.
						if (item == null || slot == -1) return;
						menuInventory.setItem(slot, item);
					});
				});
			}


			this.config.getStringList("open-actions").forEach(action -> {
				MessageSender.runCommand(player, action, s -> {
					if (playerWarp == null) return s;
					return s.replace("%warp_display%", playerWarp.getWarpDisplayName())
							.replace("%warp%", playerWarp.getWarpName());
				});
			});
		});
		// Always null, because the inventory is created later on the async task.
		return null;
	}

	@Override
	public boolean onClick(InventoryClickEvent event, MenuInventory menuInventory) {
		Player player = (Player) event.getWhoClicked();
		// Clickable items run their commands without warp placeholders and before any warp lookup,
		// so they still work when no warp is in state.
		this.runClickCommands(player, event.getSlot(), event.getClick(), s -> MessageSender.runCommand(player, s), "clickable-items");
		if (ItemUtils.getSlots(this.config.getConfigurationSection("clickable-items"), "menu.slot", player).contains(event.getSlot())) {
			this.configManager.getMenu(CategoryFeature.class).open(player);
			return true;
		}

		WPlayer wPlayer = this.playerManager.getWarpPlayer(player.getUniqueId()); //make sure that this wont be null
		if (wPlayer == null) return true;

		Warp playerWarp = wPlayer.getGUIPlayer().getPlayerWarp();


		// A null path means the clicked slot matches no item under items, so no warp command runs.
		String slot = this.findPath(player, event.getSlot(), "visitedit", "items");
		if (slot == null) return true;

		// Stops when the warp has been removed from the manager since the menu opened, so commands
		// never run for a deleted warp.
		if (this.playerManager.getWarpById(playerWarp.getID()) == null) return true;

		this.runClickCommands(player, event.getSlot(), event.getClick(), s -> MessageSender.runCommand(player, s, (b) -> {
			return s.replace("%warp_display%", playerWarp.getWarpDisplayName())
					.replace("%warp%", playerWarp.getWarpName());
		}), "items");

		// The reopen waits 10 ticks, about half a second at 20 ticks per second. It happens only
		// when the clicked item's path has back set to true.
		Bukkit.getScheduler().runTaskLater(this.plugin, () -> {
			if (this.config.getBoolean(slot + ".back")) {
				this.configManager.getMenu(PlayerWarpMenu.class).open(player);
			} 
		}, 10L);

		return true;
	}

}
