// Stand-in for the Bukkit server API (not served): kinds of inventories.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27, "Chest"), PLAYER(41, "Player"), HOPPER(5, "Item Hopper"), DISPENSER(9, "Dispenser"), CRAFTING(5, "Crafting"), ENDER_CHEST(27, "Ender Chest");

    private final int size;
    private final String title;

    InventoryType(int defaultSize, String defaultTitle) {
        this.size = defaultSize;
        this.title = defaultTitle;
    }

    public String getDefaultTitle() {
        return title;
    }

    public enum SlotType {
        /**
         * Bukkit also has ARMOR and FUEL slot types, which this stub lacks.
         */
        RESULT, CRAFTING, CONTAINER, QUICKBAR, OUTSIDE
    }
}
