// Stand-in for the Landlord plug-in (not served by any registry): lands are held by its region manager, one chunk each.
package biz.princeps.landlord;

import biz.princeps.landlord.api.ILandLord;
import biz.princeps.landlord.api.IOwnedLand;
import biz.princeps.landlord.api.IWorldGuardManager;
import biz.princeps.landlord.api.events.LandPostClaimEvent;
import biz.princeps.landlord.api.events.LandUnclaimEvent;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Landlord extends JavaPlugin implements ILandLord {

    private final IWorldGuardManager manager = new IWorldGuardManager();

    @Override
    public IWorldGuardManager getWGManager() {
        return this.manager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        IOwnedLand land = this.manager.getRegion(player.getLocation());
        if (args.length > 0 && args[0].equals("claim") && land == null) {
            land = new IOwnedLand(player.getUniqueId(), player.getLocation());
            this.manager.lands.put(player.getLocation().getChunk(), land);
            Bukkit.getPluginManager().callEvent(new LandPostClaimEvent(player, land));
        } else if (args.length > 0 && args[0].equals("unclaim") && land != null && land.getOwner().equals(player.getUniqueId())) {
            Bukkit.getPluginManager().callEvent(new LandUnclaimEvent(land));
            this.manager.lands.remove(player.getLocation().getChunk());
        }
        return true;
    }
}
