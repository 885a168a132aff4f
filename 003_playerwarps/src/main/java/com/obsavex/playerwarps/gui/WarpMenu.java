/*
 * Finds which config entry owns a clicked slot and runs the commands attached to it. findPath
 * searches the given config sections and skips entries whose view-requirements the player fails.
 * runClickCommands runs the found entry's commands, then the success or deny commands of each
 * click requirement. runOpenRequirements decides whether the menu may open and stops at the first
 * failed requirement.
 */
package com.obsavex.playerwarps.gui;

import com.obsavex.playerwarps.requirement.Requirements;
import com.obsavex.playerwarps.placeholder.PlaceholderBuilder;
import com.obsavex.playerwarps.gui.base.ClickRequirement;
import com.obsavex.playerwarps.utils.ItemUtils;
import com.obsavex.playerwarps.utils.MessageSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public interface WarpMenu {

  boolean isOpenable();

  ConfigurationSection getConfig();

  /**
   * The overloads without a player skip view-requirement checks, and those without a key search
   * each entry's "slot" list.
   */
  default String findPath(int slot, String... path) {
    return this.findPath(null, slot, false, "slot", path);
  }

  default String findPath(int slot, boolean findFullPath, String key, String... path) {
    return this.findPath(null, slot, findFullPath, key, path);
  }

  default String findPath(Player player, int slot, String... path) {
    return this.findPath(player, slot, false, "slot", path);
  }

  /**
   * Searches each path section in order and returns from the first section with a match, or null
   * when none match. A section that does not exist is skipped. When findFullPath is true only the
   * child key is returned; otherwise the result is the section path plus "." plus the key.
   */
  default String findPath(Player player, int slot, boolean findFullPath, String key, String... path) {
    ConfigurationSection section = this.getConfig();

    for (String p : path) {
      if (section == null) {
        break;
      }
      ConfigurationSection current = section.getConfigurationSection(p);

      if (current == null) continue;
      List<String> paths = new ArrayList<>(current.getKeys(false));
      for (String k : new ArrayList<>(paths)) {
        List<ClickRequirement> requirements = Requirements.loadRequirements(
            section.getConfigurationSection(p + "." + k + ".view-requirements"));
        // Requirements are checked only when a player is given. The first failing requirement
        // removes the entry from the candidates.
        for (ClickRequirement requirement : requirements == null || player == null
            ? Collections.<ClickRequirement>emptyList() : requirements) {
          if (!requirement.check(player)) {
            MessageSender.log("Requirement failed: " + requirement + " for " + k);
            paths.remove(k);
            break;
          }
        }
      }

      // Later keys take priority over earlier ones on the same slot
      Collections.reverse(paths);
      for (String k : paths) {
        List<Integer> slots = ItemUtils.getSlots(section, p + "." + k + "." + key);
        if (!slots.contains(slot)) continue;
        return findFullPath ? k : p + "." + k;
      }
    }
    return null;
  }

  default void runClickCommands(Player player, int slot, ClickType clickType,
                                Consumer<String> consumer, String... paths) {
    ConfigurationSection section = this.getConfig();

    String finalPath = this.findPath(player, slot, paths);
    if (finalPath != null) {
      section.getStringList(finalPath + ".commands").forEach(consumer);
      // Click-type commands come from a lower-cased key. For example, a LEFT click reads
      // "left-commands", and they run after the general commands.
      section.getStringList(finalPath + "." + clickType.name().toLowerCase() + "-commands").forEach(consumer);
    }
    List<ClickRequirement> requirements = Requirements.loadRequirements(
        section.getConfigurationSection(finalPath + ".click-requirements"));
    // Every click requirement is evaluated, so a failed one runs its deny commands without
    // stopping the later ones.
    for (ClickRequirement requirement : requirements == null ? Collections.<ClickRequirement>emptyList() : requirements) {
      if (requirement.check(player)) {
        requirement.getConfig().getStringList("success-commands").forEach(consumer);
        requirement.getConfig()
            .getStringList(clickType.name().toLowerCase() + "-success-commands").forEach(consumer);
      } else {
        requirement.getConfig().getStringList("deny-commands").forEach(consumer);
        requirement.getConfig()
            .getStringList(clickType.name().toLowerCase() + "-deny-commands").forEach(consumer);
      }
    }
  }

  default boolean canOpen(Player player) {
    return this.runOpenRequirements(player, new PlaceholderBuilder());
  }

  /**
   * Each command is passed through the placeholder builder before it is sent. canOpen passes an
   * empty builder.
   */
  default boolean runOpenRequirements(Player player, PlaceholderBuilder placeholders) {
    List<ClickRequirement> requirements = Requirements.loadRequirements(
        this.getConfig().getConfigurationSection("open-requirements"));
    for (ClickRequirement requirement : requirements == null ? Collections.<ClickRequirement>emptyList() : requirements) {
      if (requirement.check(player)) {
        requirement.getConfig().getStringList("success-commands").forEach(command ->
            MessageSender.send(player, placeholders.replace(command)));
      } else {
        requirement.getConfig().getStringList("deny-commands").forEach(command ->
            MessageSender.send(player, placeholders.replace(command)));
        // Returns false at the first failed requirement, after sending its deny commands; later
        // requirements are not checked.
        return false;
      }
    }
    return true;
  }
}
