// Stand-in for the Bukkit server API (not served): an entity with health and eyes.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
}
