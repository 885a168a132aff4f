// Stand-in for the Bukkit server API (not served): loads plug-ins, dispatches events, holds permissions.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;

public final class SimplePluginManager implements PluginManager {

    private final Server server;
    private final SimpleCommandMap commandMap;
    private final List<Plugin> plugins = new ArrayList<>();
    private final Map<String, Plugin> lookupNames = new LinkedHashMap<>();
    private final Map<String, Permission> permissions = new LinkedHashMap<>();

    public SimplePluginManager(Server server, SimpleCommandMap commandMap) {
        this.server = server;
        this.commandMap = commandMap;
    }

    @Override
    public Plugin[] loadPlugins(File directory) {
        Map<String, PluginDescriptionFile> descriptions = new LinkedHashMap<>();
        Map<String, File> files = new LinkedHashMap<>();
        File[] jars = directory.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) return new Plugin[0];
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                PluginDescriptionFile description = PluginClassLoader.readDescription(jar);
                // Bukkit also refuses the plug-in names bukkit, minecraft and mojang at this
                // point; this stub accepts them.
                if (descriptions.containsKey(description.getName())) {
                    server.getLogger().severe("Ambiguous plugin name `" + description.getName() + "' in " + jar);
                    continue;
                }
                descriptions.put(description.getName(), description);
                files.put(description.getName(), jar);
            } catch (InvalidDescriptionException ex) {
                server.getLogger().log(Level.SEVERE, "Could not load '" + jar.getPath() + "' in folder '" + directory.getPath() + "'", ex);
            }
        }
        // loadbefore turns into a soft dependency of the named plug-in on this one
        Map<String, Set<String>> soft = new LinkedHashMap<>();
        for (PluginDescriptionFile d : descriptions.values()) soft.computeIfAbsent(d.getName(), k -> new LinkedHashSet<>()).addAll(d.getSoftDepend());
        for (PluginDescriptionFile d : descriptions.values()) {
            for (String before : d.getLoadBefore()) soft.computeIfAbsent(before, k -> new LinkedHashSet<>()).add(d.getName());
        }
        List<Plugin> result = new ArrayList<>();
        Set<String> remaining = new LinkedHashSet<>(descriptions.keySet());
        while (!remaining.isEmpty()) {
            boolean progress = false;
            for (String name : new ArrayList<>(remaining)) {
                PluginDescriptionFile d = descriptions.get(name);
                boolean missing = false;
                boolean waiting = false;
                for (String dep : d.getDepend()) {
                    // Only the names of jars in this folder count as present, so a dependency met
                    // only by another jar's provides entry is reported unknown; Bukkit also checks
                    // provides.
                    if (!descriptions.containsKey(dep) && getPlugin(dep) == null) missing = true;
                    else if (remaining.contains(dep)) waiting = true;
                }
                if (missing) {
                    server.getLogger().severe("Could not load '" + files.get(name).getPath() + "': unknown dependency " + d.getDepend());
                    remaining.remove(name);
                    progress = true;
                    continue;
                }
                for (String dep : soft.getOrDefault(name, new HashSet<>())) {
                    if (remaining.contains(dep) && !dep.equals(name)) waiting = true;
                }
                if (waiting) continue;
                remaining.remove(name);
                progress = true;
                try {
                    result.add(loadPlugin(files.get(name)));
                } catch (InvalidPluginException | InvalidDescriptionException | UnknownDependencyException ex) {
                    server.getLogger().log(Level.SEVERE, "Could not load '" + files.get(name).getPath() + "'", ex);
                }
            }
            if (!progress) {
                // a cycle of soft dependencies: load the first one anyway
                String name = remaining.iterator().next();
                remaining.remove(name);
                try {
                    result.add(loadPlugin(files.get(name)));
                } catch (InvalidPluginException | InvalidDescriptionException | UnknownDependencyException ex) {
                    server.getLogger().log(Level.SEVERE, "Could not load '" + files.get(name).getPath() + "'", ex);
                }
            }
        }
        return result.toArray(new Plugin[0]);
    }

    @Override
    public synchronized Plugin loadPlugin(File file) throws InvalidPluginException, InvalidDescriptionException, UnknownDependencyException {
        PluginDescriptionFile description = PluginClassLoader.readDescription(file);
        for (String dep : description.getDepend()) {
            if (getPlugin(dep) == null) throw new UnknownDependencyException("Unknown dependency " + dep);
        }
        File dataFolder = new File(file.getParentFile(), description.getName());
        PluginClassLoader loader = new PluginClassLoader(getClass().getClassLoader(), description, dataFolder, file, this);
        JavaPlugin plugin = loader.getPlugin();
        plugins.add(plugin);
        lookupNames.put(description.getName().toLowerCase(Locale.ROOT), plugin);
        for (String name : description.getProvides()) lookupNames.putIfAbsent(name.toLowerCase(Locale.ROOT), plugin);
        // In Bukkit the server, not the manager, registers these permissions when enabling and
        // logs a warning for a duplicate; this stub adds them at load and skips duplicates
        // silently.
        for (Permission permission : description.getPermissions()) {
            if (getPermission(permission.getName()) == null) addPermission(permission);
        }
        return plugin;
    }

    /** Finds a class in any loaded plug-in, for one plug-in to use another's classes. */
    public Class<?> findPluginClass(String name, PluginClassLoader except) {
        for (Plugin plugin : getPlugins()) {
            ClassLoader loader = plugin.getClass().getClassLoader();
            if (loader instanceof PluginClassLoader && loader != except) {
                Class<?> found = ((PluginClassLoader) loader).findOwnClass(name);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Override
    public synchronized Plugin getPlugin(String name) {
        return lookupNames.get(name.replace(' ', '_').toLowerCase(Locale.ROOT));
    }

    @Override
    public synchronized Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        if (plugin instanceof JavaPlugin) {
            for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
                PluginCommand command = ((JavaPlugin) plugin).getCommand(entry.getKey());
                if (command != null) commandMap.register(plugin.getDescription().getName(), command);
            }
        }
        server.getLogger().info("[" + plugin.getName() + "] Enabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), ex);
            // Bukkit still fires PluginEnableEvent after a failed enable; this stub returns
            // without it.
            return;
        }
        if (plugin.isEnabled()) callEvent(new PluginEnableEvent(plugin));
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        server.getLogger().info("[" + plugin.getName() + "] Disabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), ex);
        }
        // Bukkit fires PluginDisableEvent before disabling, so the plug-in's own handlers still
        // receive it; here the plug-in is already disabled and callEvent skips them.
        callEvent(new PluginDisableEvent(plugin));
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        HandlerList.unregisterAll(plugin);
        // Bukkit also unregisters the plug-in's incoming channels; this stub removes only outgoing
        // ones.
        server.getMessenger().unregisterOutgoingPluginChannel(plugin);
        for (Command command : new ArrayList<>(commandMap.getKnownCommands().values())) {
            if (command instanceof PluginCommand && ((PluginCommand) command).getPlugin() == plugin) {
                commandMap.getKnownCommands().values().removeIf(c -> c == command);
            }
        }
    }

    @Override
    public void disablePlugins() {
        Plugin[] all = getPlugins();
        for (int i = all.length - 1; i >= 0; i--) disablePlugin(all[i]);
    }

    @Override
    public void callEvent(Event event) {
        // Bukkit rejects an asynchronous event fired from the main thread or inside this manager's
        // lock, and runs synchronous events under that lock; this stub does neither.
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            if (!registration.getPlugin().isEnabled()) continue;
            try {
                registration.callEvent(event);
            } catch (Throwable ex) {
                Throwable cause = ex instanceof EventException && ex.getCause() != null ? ex.getCause() : ex;
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + registration.getPlugin().getDescription().getFullName(), cause);
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler eh = method.getAnnotation(EventHandler.class);
            if (eh == null || method.isBridge() || method.isSynthetic()) continue;
            Class<?> checkClass;
            if (method.getParameterTypes().length != 1 || !Event.class.isAssignableFrom(checkClass = method.getParameterTypes()[0])) {
                server.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \"" + method + "\" in " + listener.getClass());
                continue;
            }
            Class<? extends Event> eventClass = checkClass.asSubclass(Event.class);
            method.setAccessible(true);
            EventExecutor executor = (l, event) -> {
                if (!eventClass.isAssignableFrom(event.getClass())) return;
                try {
                    method.invoke(l, event);
                } catch (InvocationTargetException ex) {
                    throw new EventException(ex.getCause());
                } catch (Throwable t) {
                    throw new EventException(t);
                }
            };
            registerEvent(eventClass, listener, eh.priority(), executor, plugin, eh.ignoreCancelled());
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register " + event + " while not enabled");
        getEventListeners(event).register(new RegisteredListener(listener, executor, priority, plugin, ignoreCancelled));
    }

    private HandlerList getEventListeners(Class<? extends Event> type) {
        try {
            Method method = getRegistrationClass(type).getDeclaredMethod("getHandlerList");
            method.setAccessible(true);
            return (HandlerList) method.invoke(null);
        } catch (Exception e) {
            throw new IllegalPluginAccessException(e.toString());
        }
    }

    private Class<? extends Event> getRegistrationClass(Class<? extends Event> clazz) {
        try {
            clazz.getDeclaredMethod("getHandlerList");
            return clazz;
        } catch (NoSuchMethodException e) {
            if (clazz.getSuperclass() != null && !clazz.getSuperclass().equals(Event.class) && Event.class.isAssignableFrom(clazz.getSuperclass())) {
                return getRegistrationClass(clazz.getSuperclass().asSubclass(Event.class));
            }
            throw new IllegalPluginAccessException("Unable to find handler list for event " + clazz.getName() + ". Static getHandlerList method required!");
        }
    }

    @Override
    public synchronized Permission getPermission(String name) {
        return permissions.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public synchronized void addPermission(Permission perm) {
        String name = perm.getName().toLowerCase(Locale.ROOT);
        if (permissions.containsKey(name)) throw new IllegalArgumentException("The permission " + name + " is already defined!");
        // Bukkit also records the permission's default so that ops and non-ops receive it; this
        // stub only stores it by name.
        permissions.put(name, perm);
    }

    @Override
    public synchronized Set<Permission> getPermissions() {
        return new HashSet<>(permissions.values());
    }
}
