package com.obsavex.playerwarps.framework.core.util;

import org.bukkit.Bukkit;

/**
 * Looks up server implementation classes by simple name. Returns null when the server has none.
 */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /**
     * Tries the CraftBukkit package of the running server, then the versioned and the plain
     * net.minecraft.server packages.
     */
    public static Class<?> findClass(String name) {
        String craftPackage = Bukkit.getServer().getClass().getPackage().getName();
        String version = craftPackage.substring(craftPackage.lastIndexOf('.') + 1);
        for (String className : new String[]{craftPackage + "." + name, "net.minecraft.server." + version + "." + name, "net.minecraft.server." + name}) {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException ignored) {
            }
        }
        return null;
    }

    public static Class<?> loadClass(String name) {
        return findClass(name);
    }

    /**
     * As findClass, then "net.minecraft." + fallback (the package layout of newer servers).
     */
    public static Class<?> findClassOrFallback(String name, String fallback) {
        Class<?> found = findClass(name);
        if (found != null) return found;
        try {
            return Class.forName("net.minecraft." + fallback);
        } catch (ClassNotFoundException ignored) {
            return null;
        }
    }
}
