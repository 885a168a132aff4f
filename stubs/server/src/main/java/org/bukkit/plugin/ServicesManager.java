// Stand-in for the Bukkit server API (not served): registry of services that plug-ins provide.
package org.bukkit.plugin;

public interface ServicesManager {

    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    void unregisterAll(Plugin plugin);

    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
