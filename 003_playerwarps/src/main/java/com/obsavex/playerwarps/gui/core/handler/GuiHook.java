package com.obsavex.playerwarps.gui.core.handler;

import com.obsavex.playerwarps.gui.core.menu.MenuInventory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * A point where the plugin can hook into the menus; the handler type is H. Variables describe the
 * latest firing, e.g. MENU_CLOSE's "generic" is set while the close comes from a switch between
 * menus.
 */
public final class GuiHook<H> {

    /**
     * Given the skull owner, returns the name prefix of Bedrock players, whose skins cannot be
     * looked up.
     */
    public static final GuiHook<Function<Object, String>> SKULL_GEYSER_PREFIX = new GuiHook<>();
    public static final GuiHook<Function<Player, String>> MENU_CACHE_KEY = new GuiHook<>();
    public static final GuiHook<Consumer<Context>> MENU_OPEN_BEFORE = new GuiHook<>();
    public static final GuiHook<Consumer<Context>> MENU_OPEN_AFTER = new GuiHook<>();
    public static final GuiHook<Consumer<Context>> MENU_CLOSE = new GuiHook<>();
    public static final GuiHook<Consumer<String>> DEBUG_MESSAGE = new GuiHook<>();

    private final Map<String, String> variables = new ConcurrentHashMap<>();

    private GuiHook() {
    }

    public String getVariable(String key) {
        return this.variables.get(key);
    }

    /**
     * A null value removes the variable.
     */
    public void setVariable(String key, String value) {
        if (value == null) {
            this.variables.remove(key);
        } else {
            this.variables.put(key, value);
        }
    }

    public static final class Context {

        private final Player player;
        private final MenuInventory menuInventory;
        private final Event event;

        public Context(Player player, MenuInventory menuInventory, Event event) {
            this.player = player;
            this.menuInventory = menuInventory;
            this.event = event;
        }

        public Player getPlayer() {
            return this.player;
        }

        public MenuInventory getMenuInventory() {
            return this.menuInventory;
        }

        public Event getEvent() {
            return this.event;
        }
    }
}
