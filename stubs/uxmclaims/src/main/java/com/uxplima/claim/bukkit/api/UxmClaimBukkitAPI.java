// Stand-in for uxmClaims' API: the claim of each chunk, and an event bus of @ClaimEventHandler methods.
package com.uxplima.claim.bukkit.api;

import com.uxplima.claim.bukkit.api.annotation.ClaimEventHandler;
import com.uxplima.claim.domain.model.Claim;
import com.uxplima.claim.domain.model.vo.Location;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UxmClaimBukkitAPI {

    private static final UxmClaimBukkitAPI INSTANCE = new UxmClaimBukkitAPI();
    public final Map<String, Claim> claims = new HashMap<>();
    private final List<Object> listeners = new ArrayList<>();

    public static UxmClaimBukkitAPI getInstance() {
        return INSTANCE;
    }

    public static String key(Location location) {
        return location.getWorld() + ":" + ((int) Math.floor(location.getX()) >> 4) + ":" + ((int) Math.floor(location.getZ()) >> 4);
    }

    /** The API is its own claim facade here. */
    public UxmClaimBukkitAPI claimFacade() {
        return this;
    }

    public Claim getByLocation(Location location) {
        return this.claims.get(key(location));
    }

    public void registerEvent(Object listener) {
        this.listeners.add(listener);
    }

    public void unregisterEvent(Object listener) {
        this.listeners.remove(listener);
    }

    public void post(Object event) {
        for (Object listener : this.listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (!method.isAnnotationPresent(ClaimEventHandler.class) || !method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    method.invoke(listener, event);
                } catch (ReflectiveOperationException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
