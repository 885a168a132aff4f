// Stand-in for the Bukkit server API (not served): the working service registry.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimpleServicesManager implements ServicesManager {

    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new LinkedHashMap<>();

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        synchronized (providers) {
            List<RegisteredServiceProvider<?>> registered = providers.computeIfAbsent(service, k -> new ArrayList<>());
            // Bukkit also fires a ServiceRegisterEvent here, and ServiceUnregisterEvent on
            // removal; this stub fires none.
            registered.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
            Collections.sort(registered);
        }
    }

    @Override
    public void unregisterAll(Plugin plugin) {
        synchronized (providers) {
            for (List<RegisteredServiceProvider<?>> list : providers.values()) list.removeIf(r -> r.getPlugin() == plugin);
            providers.values().removeIf(List::isEmpty);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        synchronized (providers) {
            List<RegisteredServiceProvider<?>> list = providers.get(service);
            return list == null || list.isEmpty() ? null : (RegisteredServiceProvider<T>) list.get(0);
        }
    }

    /** Finds the providers of a service by the service's class name, whatever loader defined it. */
    public List<RegisteredServiceProvider<?>> getRegistrations(String serviceClassName) {
        List<RegisteredServiceProvider<?>> result = new ArrayList<>();
        synchronized (providers) {
            for (Map.Entry<Class<?>, List<RegisteredServiceProvider<?>>> e : providers.entrySet()) {
                // Bukkit's SimpleServicesManager has no such lookup by class name.
                if (e.getKey().getName().equals(serviceClassName)) result.addAll(e.getValue());
            }
        }
        return result;
    }
}
