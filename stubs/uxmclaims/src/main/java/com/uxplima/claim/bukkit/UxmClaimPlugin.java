// Stand-in for the uxmClaims plug-in (not served by any registry): claims of one chunk each, held in memory.
package com.uxplima.claim.bukkit;

import com.uxplima.claim.bukkit.api.UxmClaimBukkitAPI;
import com.uxplima.claim.domain.event.ClaimCreateEvent;
import com.uxplima.claim.domain.event.ClaimDeleteEvent;
import com.uxplima.claim.domain.model.Claim;
import com.uxplima.claim.domain.model.vo.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class UxmClaimPlugin extends JavaPlugin {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        UxmClaimBukkitAPI api = UxmClaimBukkitAPI.getInstance();
        Location location = new Location(player.getWorld().getName(), player.getLocation().getX(), player.getLocation().getY(), player.getLocation().getZ());
        if (args[0].equals("create")) {
            Claim claim = new Claim(player.getUniqueId(), location);
            api.claims.put(UxmClaimBukkitAPI.key(location), claim);
            api.post(new ClaimCreateEvent(claim));
        } else {
            api.post(new ClaimDeleteEvent(api.getByLocation(location)));
            api.claims.remove(UxmClaimBukkitAPI.key(location));
        }
        return true;
    }
}
