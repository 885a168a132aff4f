// Stand-in for the XClaim plug-in (not served by any registry): claims a player's chunks.
package codes.wasabi.xclaim;

import codes.wasabi.xclaim.api.Claim;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class XClaim extends JavaPlugin {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        if (args.length > 0 && args[0].equals("claim")) Claim.claim(player.getLocation().getChunk(), player);
        else Claim.unclaim(player.getLocation().getChunk());
        return true;
    }
}
