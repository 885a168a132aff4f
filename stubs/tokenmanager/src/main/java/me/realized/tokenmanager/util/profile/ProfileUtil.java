// Stand-in for TokenManager's profile helper: whether the server checks players' accounts.
package me.realized.tokenmanager.util.profile;

import org.bukkit.Bukkit;

public class ProfileUtil {

    public static boolean isOnlineMode() {
        return Bukkit.getOnlineMode();
    }
}
