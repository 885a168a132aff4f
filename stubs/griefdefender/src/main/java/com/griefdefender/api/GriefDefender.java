// Stand-in for the GriefDefender plug-in (not served by any registry): holds claims in memory, one claim manager per world, and its event bus.
package com.griefdefender.api;

import com.griefdefender.api.claim.Claim;
import com.griefdefender.api.claim.ClaimManager;
import com.griefdefender.api.event.CreateClaimEvent;
import com.griefdefender.api.event.RemoveClaimEvent;
import com.griefdefender.lib.flowpowered.math.vector.Vector3i;
import com.griefdefender.lib.kyori.event.EventBus;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GriefDefender extends JavaPlugin {

    private static GriefDefender instance;
    private final Map<UUID, ClaimManager> managers = new HashMap<>();
    private final EventBus bus = new EventBus();

    @Override
    public void onEnable() {
        instance = this;
    }

    // The plug-in serves as its own event manager and core.
    public static GriefDefender getEventManager() {
        return instance;
    }

    public static GriefDefender getCore() {
        return instance;
    }

    public EventBus getBus() {
        return this.bus;
    }

    public ClaimManager getClaimManager(UUID worldUid) {
        return this.managers.computeIfAbsent(worldUid, uid -> new ClaimManager());
    }

    public Claim getClaimAt(UUID worldUid, int x, int y, int z) {
        // A position outside every claim gives null here, whereas GriefDefender's lookups return
        // the world's wilderness claim.
        return this.getClaimManager(worldUid).getClaimAt(x, y, z);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        Location loc = player.getLocation();
        ClaimManager manager = this.getClaimManager(loc.getWorld().getUID());
        if (args.length > 0 && args[0].equals("claim")) {
            Chunk chunk = loc.getChunk();
            Claim claim = new Claim(player.getUniqueId(), loc.getWorld().getUID(),
                    new Vector3i(chunk.getX() * 16, loc.getBlockY(), chunk.getZ() * 16), new Vector3i(chunk.getX() * 16 + 15, 319, chunk.getZ() * 16 + 15));
            manager.claims.add(claim);
            this.bus.post(new CreateClaimEvent(claim));
            return true;
        }
        Claim claim = manager.getClaimAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
        if (claim == null) return true;
        this.bus.post(new RemoveClaimEvent(claim));
        manager.claims.remove(claim);
        return true;
    }
}
