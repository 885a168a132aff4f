package com.obsavex.playerwarps.gui.core.menu;

import com.obsavex.playerwarps.gui.GuiManager;
import com.obsavex.playerwarps.gui.base.InventoryView;
import com.obsavex.playerwarps.gui.core.handler.GuiHook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A menu that lists per-player items over pages. The items built for a player are kept, with the
 * cache key they were built for, until they are reset or the key changes.
 */
public abstract class PagedMenu extends GuiElement {

    private static final Set<PagedMenu> menus = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /**
     * The layout, for adding items that every viewer sees; page items skip the slots it fills.
     */
    protected InventoryView<?> view;
    /**
     * Slots that never hold page items.
     */
    protected List<Integer> limitPlaceholders;
    protected ClickGuard clickGuard = new ClickGuard();
    private final Map<UUID, List<MenuItem>> items = new ConcurrentHashMap<>();
    private final Map<UUID, String> keys = new ConcurrentHashMap<>();
    private final Map<UUID, Consumer<Inventory>> callbacks = new ConcurrentHashMap<>();
    private final Map<UUID, PageCounter> pages = Collections.synchronizedMap(new HashMap<>());

    protected PagedMenu(int rows, String title, List<Integer> blacklistedSlots, GuiManager manager) {
        super(rows, title, manager);
        this.limitPlaceholders = blacklistedSlots;
        this.view = this.cache;
        menus.add(this);
    }

    public MenuInventory open(Player player, Function<String, String> title) {
        return this.open(player, null, title);
    }

    /**
     * The player's kept items while they still match the cache key, otherwise a new empty list
     * that is kept from now on.
     */
    protected List<MenuItem> createItems(Player player) {
        UUID uuid = player.getUniqueId();
        String key = this.getCacheKey(player);
        List<MenuItem> stored = this.items.get(uuid);
        if (stored != null && key.equals(this.keys.get(uuid))) return stored;
        List<MenuItem> created = Collections.synchronizedList(new ArrayList<>());
        this.items.put(uuid, created);
        this.keys.put(uuid, key);
        return created;
    }

    protected String getCacheKey(Player player) {
        Function<Player, String> hook = this.manager.getRegistry().get(GuiHook.MENU_CACHE_KEY);
        return hook == null ? "" : String.valueOf(hook.apply(player));
    }

    /**
     * Sorts the items, writes the player's current page of them into the free slots and shows the
     * inventory.
     */
    protected void showInventory(Player player, List<MenuItem> menuItems, MenuInventory inventory,
                                 Consumer<Inventory> after) {
        UUID uuid = player.getUniqueId();
        if (!menuItems.isEmpty() && menuItems.get(0).comparator != null) {
            menuItems.sort(menuItems.get(0).comparator);
        }
        List<Integer> slots = this.getItemSlots();
        PageCounter counter = this.pages.computeIfAbsent(uuid, u -> new PageCounter());
        counter.total = PageCounter.count(menuItems, this);
        counter.page = Math.max(0, Math.min(counter.page, counter.total - 1));
        inventory.setValue("pages", counter.total);
        menuItems.forEach(item -> item.slot = -1);
        for (int i = 0; i < slots.size() && counter.page * slots.size() + i < menuItems.size(); i++) {
            MenuItem item = menuItems.get(counter.page * slots.size() + i);
            item.slot = slots.get(i);
            inventory.setItem(item.slot, item.icon.get());
        }
        this.items.put(uuid, menuItems);
        this.showMenu(player, inventory, inv -> {
            Consumer<Inventory> callback = this.callbacks.remove(uuid);
            if (callback != null) callback.accept(inv);
            if (after != null) after.accept(inv);
        });
    }

    /**
     * The slots page items go into: every slot that is not blacklisted and holds no layout item.
     */
    protected List<Integer> getItemSlots() {
        List<Integer> slots = new ArrayList<>();
        for (int slot = 0; slot < this.cache.getSize(); slot++) {
            if (this.limitPlaceholders.contains(slot) || this.cache.getLastIndex(slot) >= 0) continue;
            slots.add(slot);
        }
        return slots;
    }

    /**
     * Drops the player's kept items, so the next open builds them again: when a previous list is
     * reopened (keeping the page) and when search results replace them.
     */
    public void resetItems(Player player) {
        this.items.remove(player.getUniqueId());
        this.keys.remove(player.getUniqueId());
    }

    /**
     * Checks the layout's view requirements again for the player on the next open.
     */
    protected void refreshLayout(Player player) {
        this.cache.resetRequirements(player.getUniqueId());
    }

    /**
     * Runs the handler of the page item in the clicked slot.
     */
    @Override
    public boolean onClick(InventoryClickEvent event, MenuInventory inventory) {
        List<MenuItem> menuItems = this.items.get(event.getWhoClicked().getUniqueId());
        if (menuItems == null) return true;
        new ArrayList<>(menuItems).stream()
                .filter(item -> item.slot == event.getSlot() && item.onClick != null)
                .findFirst().ifPresent(item -> item.onClick.accept(event, item));
        return true;
    }

    /**
     * A player who leaves the menus, rather than switching to another, starts afresh in every
     * paged menu: items, cache key and page are dropped.
     */
    public static void endSession(UUID uuid) {
        synchronized (menus) {
            menus.forEach(menu -> {
                menu.items.remove(uuid);
                menu.keys.remove(uuid);
                menu.pages.remove(uuid);
            });
        }
    }

    public void previousPage(Player player) {
        PageCounter counter = this.getPageInfo(player.getUniqueId());
        if (counter.page <= 0) return;
        this.setPage(player, counter.page - 1);
        this.open(player);
    }

    public void nextPage(Player player) {
        PageCounter counter = this.getPageInfo(player.getUniqueId());
        if (counter.page >= counter.total - 1) return;
        this.setPage(player, counter.page + 1);
        this.open(player);
    }

    /**
     * Zero-based; it is kept within the pages when the items are shown.
     */
    public void setPage(Player player, int page) {
        this.pages.computeIfAbsent(player.getUniqueId(), u -> new PageCounter()).page = page;
    }

    public PageCounter getPageInfo(UUID uuid) {
        PageCounter counter = this.pages.get(uuid);
        return counter == null ? new PageCounter() : counter;
    }

    /**
     * Records the cache key the player's kept items belong to. A key starting with "!" matches no
     * built key, so the items are built again; a player viewing this menu sees that at once.
     */
    public void setKey(Player player, String key) {
        this.keys.put(player.getUniqueId(), key);
        if (!key.startsWith("!")) return;
        Object holder = player.getOpenInventory().getTopInventory().getHolder();
        if (holder instanceof MenuInventory && ((MenuInventory) holder).getMenu() == this) {
            this.open(player);
        }
    }

    /**
     * Runs once with the next inventory shown to the player.
     */
    public void setCallback(Player player, Consumer<Inventory> callback) {
        this.callbacks.put(player.getUniqueId(), callback);
    }

    public void update(Player player, String key) {
        if (player == null) return;
        this.keys.put(player.getUniqueId(), key);
    }

    /**
     * A new search starts on the first page.
     */
    public void beforeSearch(Player player) {
        this.setPage(player, 0);
    }

    public static class MenuItem {

        private final Supplier<ItemStack> icon;
        private final BiConsumer<InventoryClickEvent, MenuItem> onClick;
        private Comparator<MenuItem> comparator;
        public Object value;
        /**
         * The slot on the shown page, -1 when the item is on another page.
         */
        public int slot = -1;

        public MenuItem(Supplier<ItemStack> icon, BiConsumer<InventoryClickEvent, MenuItem> onClick, Object value) {
            this.icon = icon;
            this.onClick = onClick;
            this.value = value;
        }

        public MenuItem withComparator(Comparator<MenuItem> comparator) {
            this.comparator = comparator;
            return this;
        }
    }

    public static class PageCounter {

        private int page;
        private int total;

        public static int count(List<MenuItem> items, PagedMenu menu) {
            int perPage = menu.getItemSlots().size();
            return perPage == 0 ? 0 : (items.size() + perPage - 1) / perPage;
        }

        public int getCurrentPage() {
            return this.page;
        }

        public int getTotalPages() {
            return this.total;
        }
    }

    /**
     * Drops an open that follows the player's previous one within a tenth of a second, such as a
     * click's own open and the same open from its configured commands.
     */
    public static class ClickGuard {

        private final Map<UUID, Long> opens = new ConcurrentHashMap<>();

        public boolean isLocked(UUID uuid) {
            long now = System.currentTimeMillis();
            Long last = this.opens.put(uuid, now);
            return last != null && now - last < 100;
        }
    }
}
