// Stand-in for the Bukkit server API (not served): an entity with health and eyes.
package org.bukkit.entity;

import org.bukkit.Location;

public interface LivingEntity extends Entity {
}
