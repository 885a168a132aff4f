// Stand-in for the CrashClaim plug-in (not served by any registry): one claim per chunk, in memory.
package net.crashcraft.crashclaim;

import net.crashcraft.crashclaim.api.CrashClaimAPI;
import net.crashcraft.crashclaim.claimobjects.Claim;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class CrashClaim extends JavaPlugin {

    private final CrashClaimAPI api = new CrashClaimAPI();

    public static CrashClaim getPlugin() {
        return getPlugin(CrashClaim.class);
    }

    public CrashClaimAPI getApi() {
        return this.api;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        // Here a claim is just the sender's chunk, while CrashClaim's claims are rectangles
        // between two corners.
        if (args[0].equals("create")) this.api.claims.put(player.getLocation().getChunk(), new Claim(player.getUniqueId()));
        else this.api.claims.remove(player.getLocation().getChunk());
        return true;
    }
}
