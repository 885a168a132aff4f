// Stand-in for the Bukkit server API (not served): a player acts in an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryInteractEvent extends InventoryEvent implements Cancellable {

    private Result status = Result.DEFAULT;

    public InventoryInteractEvent(InventoryView transaction) {
        super(transaction);
    }

    public HumanEntity getWhoClicked() {
        return getView().getPlayer();
    }

    @Override
    public boolean isCancelled() {
        return status == Result.DENY;
    }

    @Override
    public void setCancelled(boolean toCancel) {
        status = toCancel ? Result.DENY : Result.ALLOW;
    }
}
