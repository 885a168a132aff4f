package com.obsavex.playerwarps.gui.core.registry;

import com.obsavex.playerwarps.gui.GuiManager;
import com.obsavex.playerwarps.gui.core.handler.GuiHook;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The handlers registered for a GuiManager's hooks, one per hook.
 */
public class GuiRegistry {

    private final Map<GuiHook<?>, Object> handlers = new ConcurrentHashMap<>();

    public <H> GuiRegistry register(GuiHook<H> hook, H handler) {
        this.handlers.put(hook, handler);
        return this;
    }

    /**
     * The handler registered for the hook, or null.
     */
    @SuppressWarnings("unchecked")
    public <H> H get(GuiHook<H> hook) {
        return (H) this.handlers.get(hook);
    }

    /**
     * Ends the registration chain with the manager the registry belongs to.
     */
    public GuiManager build() {
        return GuiManager.getInstance();
    }
}
