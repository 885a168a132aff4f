// Stand-in for a Towny nation: the nations it counts as enemies.
package com.palmergames.bukkit.towny.object;

import java.util.ArrayList;
import java.util.List;

public class Nation {

    private final List<Nation> enemies = new ArrayList<>();

    public List<Nation> getEnemies() {
        return this.enemies;
    }
}
