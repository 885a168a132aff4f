/*
 * Reads the value of the first "textures" property from a skull meta's profile by using reflection
 * on two possible field layouts and two accessor names. It returns null when no property map or
 * texture can be found, and prints a stack trace when a fallback step fails.
 */
package com.obsavex.playerwarps.discord.utils;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;

public class SkullUtils {

    public static String getBase64Texture(SkullMeta skullMeta) {
        // Stays null if the owner profile is null, because the fallback runs only on a throwable;
        // the lookup below then yields null.
        PropertyMap propertyMap = null;
        try {
            PlayerProfile playerProfile = skullMeta.getOwnerProfile();
            if (playerProfile != null) {
                Field field = playerProfile.getClass().getDeclaredField("properties");
                propertyMap = (PropertyMap) field.get(playerProfile);
            }
        } catch (Throwable ignored) {
            // Fall back to the GameProfile stored on the skull meta
            try {
                // Reached when reading the owner profile's properties field throws, for example
                // when that class has no such field.
                Field field = skullMeta.getClass().getDeclaredField("profile");
                field.setAccessible(true);
                GameProfile gameProfile = (GameProfile) field.get(skullMeta);
                propertyMap = gameProfile.getProperties();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Property property;
        try {
            // A null map throws here and gives a null result; a map without textures yields an
            // empty collection and so a null property.
            property = propertyMap.get("textures").stream().findFirst().orElse(null);
        } catch (Exception ex) {
            return null;
        }
        if (property == null) {
            return null;
        }
        try {
            return property.value();
        } catch (Exception ex) {
            // Older authlib versions expose getValue() instead of value()
            try {
                Class<?> clazz = property.getClass();
                // The getter is looked up on the runtime class and its access is forced, so a
                // non-public method can also be invoked.
                Method getter = clazz.getDeclaredMethod("getValue");
                getter.setAccessible(true);
                return (String) getter.invoke(property);
            } catch (Exception ex1) {
                ex1.printStackTrace();
                return null;
            }
        }
    }
}
