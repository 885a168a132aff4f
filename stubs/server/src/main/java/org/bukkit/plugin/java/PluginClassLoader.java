// Stand-in for the Bukkit server API (not served): the class loader of one plug-in jar.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.SimplePluginManager;

public final class PluginClassLoader extends URLClassLoader {

    static {
        ClassLoader.registerAsParallelCapable();
    }

    static final ThreadLocal<PluginClassLoader> initializing = new ThreadLocal<>();

    final PluginDescriptionFile description;
    final File dataFolder;
    final File file;
    private final SimplePluginManager manager;
    private final JavaPlugin plugin;

    public PluginClassLoader(ClassLoader parent, PluginDescriptionFile description, File dataFolder, File file, SimplePluginManager manager)
            throws InvalidPluginException {
        super(new URL[] {toUrl(file)}, parent);
        this.description = description;
        this.dataFolder = dataFolder;
        this.file = file;
        this.manager = manager;
        Class<?> jarClass;
        try {
            jarClass = Class.forName(description.getMain(), true, this);
        } catch (ClassNotFoundException ex) {
            throw new InvalidPluginException("Cannot find main class `" + description.getMain() + "'", ex);
        }
        if (!JavaPlugin.class.isAssignableFrom(jarClass)) {
            throw new InvalidPluginException("main class `" + description.getMain() + "' does not extend JavaPlugin");
        }
        initializing.set(this);
        try {
            this.plugin = jarClass.asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new InvalidPluginException("Abnormal plugin type", ex);
        } catch (RuntimeException | LinkageError ex) {
            throw new InvalidPluginException("Could not create " + description.getMain(), ex);
        } finally {
            initializing.remove();
        }
        plugin.init(this);
    }

    private static URL toUrl(File file) throws InvalidPluginException {
        try {
            return file.toURI().toURL();
        } catch (MalformedURLException ex) {
            throw new InvalidPluginException(ex);
        }
    }

    public static PluginDescriptionFile readDescription(File file) throws InvalidDescriptionException {
        try (JarFile jar = new JarFile(file)) {
            JarEntry entry = jar.getJarEntry("plugin.yml");
            if (entry == null) throw new InvalidDescriptionException("Jar does not contain plugin.yml");
            try (InputStream stream = jar.getInputStream(entry)) {
                return new PluginDescriptionFile(stream);
            }
        } catch (IOException ex) {
            throw new InvalidDescriptionException(ex);
        }
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            return super.findClass(name);
        } catch (ClassNotFoundException ex) {
            Class<?> found = manager.findPluginClass(name, this);
            if (found != null) return found;
            throw ex;
        }
    }

    /** Looks only in this plug-in's own jar. */
    public Class<?> findOwnClass(String name) {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) return loaded;
            try {
                return super.findClass(name);
            } catch (ClassNotFoundException | LinkageError ex) {
                return null;
            }
        }
    }

    /**
     * When this plug-in's jar lacks the resource, the lookup falls back to the parent loader here,
     * unlike Bukkit's PluginClassLoader, which searches only its own jar and returns null.
     */
    @Override
    public URL getResource(String name) {
        URL own = findResource(name);
        return own != null ? own : super.getResource(name);
    }
}
