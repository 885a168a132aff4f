/*
 * Every handler first passes its inventory through getHolder, so only inventories the manager
 * reports as managed and held by a MenuInventory are touched. Clicks and drags are blocked, and
 * only clicks inside the menu itself are forwarded to the menu. A close ends the player's paged
 * session unless they are switching menus, lets the menu react, and then calls the MENU_CLOSE
 * hook. Debug text goes to the DEBUG_MESSAGE hook only when one is registered.
 */
package com.obsavex.playerwarps.gui.listener;

import com.obsavex.playerwarps.gui.GuiManager;
import com.obsavex.playerwarps.gui.core.handler.GuiHook;
import com.obsavex.playerwarps.gui.core.menu.MenuInventory;
import com.obsavex.playerwarps.gui.core.menu.PagedMenu;

import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;

/**
 * Routes clicks and closes in the manager's inventories to the menu that built them. No item can
 * be taken from or put into a menu.
 */
public class GuiListener implements Listener {

    private final GuiManager guiManager;

    public GuiListener(GuiManager guiManager) {
        this.guiManager = guiManager;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onClick(InventoryClickEvent event) {
        MenuInventory holder = this.getHolder(event.getView().getTopInventory());
        if (holder == null) return;
        // Cancelling before the checks below blocks every click while a menu is on top, including
        // shift-clicks in the player's own inventory that would move items into the menu.
        event.setCancelled(true);
        // Clicks in the player's own inventory below the menu are only blocked.
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(holder.getInventory())
                || holder.getMenu() == null || !(event.getWhoClicked() instanceof Player)) return;
        this.debug("Click in " + holder.getTitle() + " slot " + event.getSlot() + " (" + event.getClick() + ")");
        holder.getMenu().onClick(event, holder);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDrag(InventoryDragEvent event) {
        MenuInventory holder = this.getHolder(event.getView().getTopInventory());
        if (holder == null) return;
        int size = event.getView().getTopInventory().getSize();
        // Raw slots below the top inventory's size belong to the menu. With a 27-slot menu, a drag
        // over raw slots 20 and 30 is cancelled because 20 < 27, while a drag over only 30 and 35
        // stays allowed.
        if (event.getRawSlots().stream().anyMatch(slot -> slot < size)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        MenuInventory holder = this.getHolder(event.getInventory());
        if (holder == null || !(event.getPlayer() instanceof Player)) return;
        Player player = (Player) event.getPlayer();
        // A player in the menu's switching set is closing this view because another menu is
        // opening, so their paged session is kept.
        boolean switching = holder.getMenu() != null
                && holder.getMenu().getSwitchingPlayers().contains(player.getUniqueId());
        this.debug("Close of " + holder.getTitle() + (switching ? " by a switch" : ""));
        if (!switching) PagedMenu.endSession(player.getUniqueId());
        // The menu reopens its previous view before the hook clears the player's menu state.
        if (holder.getMenu() != null) holder.getMenu().onClose(event, holder);
        // The flag is set on the shared hook object right before the handler is called: "true" on
        // a switch, null otherwise.
        GuiHook.MENU_CLOSE.setVariable("generic", switching ? "true" : null);
        Consumer<GuiHook.Context> handler = this.guiManager.getRegistry().get(GuiHook.MENU_CLOSE);
        if (handler != null) handler.accept(new GuiHook.Context(player, holder, event));
    }

    private MenuInventory getHolder(Inventory inventory) {
        // Returns null for a null inventory, an unmanaged one or one with another kind of holder,
        // so all three handlers ignore it.
        if (inventory == null || !this.guiManager.isManagedInventory(inventory)
                || !(inventory.getHolder() instanceof MenuInventory)) return null;
        return (MenuInventory) inventory.getHolder();
    }

    private void debug(String message) {
        // Without a registered DEBUG_MESSAGE handler the message is dropped, though callers still
        // build the string.
        Consumer<String> handler = this.guiManager.getRegistry().get(GuiHook.DEBUG_MESSAGE);
        if (handler != null) handler.accept(message);
    }
}
