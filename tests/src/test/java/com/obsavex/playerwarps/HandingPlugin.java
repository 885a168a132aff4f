package com.obsavex.playerwarps;

import com.obsavex.playerwarps.api.PlayerWarpsAPI;
import com.obsavex.playerwarps.api.expansion.WAddon;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** Another plug-in, packed into a jar by ExpansionLoadingIT: it hands PlayerWarps an add-on that refuses warps above y 70. */
public class HandingPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        PlayerWarpsAPI.getInstance(api -> api.getExpansionRegistry().registerExpansion(new WAddon() {
            public String getName() { return "Handed Addon"; }
            public boolean isEnabled() { return true; }
            public void onLoad() { }
            public Runnable isAuthorized(Player player) {
                return player.getLocation().getY() < 70 ? null : () -> this.api.sendMessage(player, "No warps above y 70.");
            }
        }));
    }
}
