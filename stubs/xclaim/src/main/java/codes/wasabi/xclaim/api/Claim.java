// Stand-in for XClaim's claim: one owner's chunk, held in memory.
package codes.wasabi.xclaim.api;

import codes.wasabi.xclaim.api.enums.Permission;
import org.bukkit.Chunk;
import org.bukkit.OfflinePlayer;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Claim {

    private static final Map<Chunk, Claim> CLAIMS = new HashMap<>();

    private final OfflinePlayer owner;
    private final Map<UUID, Set<Permission>> userPermissions = new HashMap<>();

    private Claim(OfflinePlayer owner) {
        this.owner = owner;
    }

    public static void claim(Chunk chunk, OfflinePlayer owner) {
        CLAIMS.put(chunk, new Claim(owner));
    }

    public static void unclaim(Chunk chunk) {
        CLAIMS.remove(chunk);
    }

    public static Claim getByChunk(Chunk chunk) {
        return CLAIMS.get(chunk);
    }

    public OfflinePlayer getOwner() {
        return this.owner;
    }

    public boolean getUserPermission(OfflinePlayer player, Permission permission) {
        return this.userPermissions.getOrDefault(player.getUniqueId(), EnumSet.noneOf(Permission.class)).contains(permission);
    }
}
