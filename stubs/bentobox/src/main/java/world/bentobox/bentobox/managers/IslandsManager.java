// Stand-in for BentoBox's islands manager: the islands, found by place.
package world.bentobox.bentobox.managers;

import org.bukkit.Location;
import world.bentobox.bentobox.database.objects.Island;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class IslandsManager {

    public final List<Island> islands = new ArrayList<>();

    public Optional<Island> getIslandAt(Location location) {
        // Matches only the centre chunk, not BentoBox's full island.
        return this.islands.stream().filter(island -> island.getCenter().getChunk().equals(location.getChunk())).findFirst();
    }
}
