// Stand-in for WelcomeWarpSigns' sign listener: a sign whose first line is [WELCOME] becomes its
// writer's warp (one a player), kept in warps.yml.
package com.wasteofplastic.wwarps;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;

public class WarpSigns implements Listener {

    private final File file;
    private final YamlConfiguration warps;

    WarpSigns(WWarps plugin) {
        this.file = new File(plugin.getDataFolder(), "warps.yml");
        this.warps = YamlConfiguration.loadConfiguration(this.file);
    }

    @EventHandler
    public void onSignChange(SignChangeEvent event) throws IOException {
        if (!"[WELCOME]".equalsIgnoreCase(event.getLine(0))) return;
        this.warps.set(event.getPlayer().getUniqueId().toString(), event.getBlock().getLocation());
        this.warps.save(this.file);
        event.getPlayer().sendMessage("Welcome sign placed.");
    }

    public Collection<UUID> listWarps() {
        return this.warps.getKeys(false).stream().map(UUID::fromString).collect(Collectors.toList());
    }

    public Location getWarp(UUID owner) {
        return this.warps.getLocation(owner.toString());
    }
}
