// Stand-in for the Bukkit server API (not served): the profile a player head shows.
package org.bukkit.profile;

public interface PlayerProfile {
}
