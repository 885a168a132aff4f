/*
 * Stores a warp's world name, server name, coordinates and facing, and drives the whole teleport
 * to that spot. setWarpLocation writes a new position to the playerwarps_warps table and then to
 * the fields, while setLocationSafe scans the blocks around the spot and may clear the
 * locationSafe flag that teleportWarp later reads. teleportWarp runs permission, lock, ban,
 * whitelist, cooldown, world, confirmation, safety, password and warm-up checks, and remembers
 * each player's progress between repeated calls in the shared static maps of TeleportCommand. Once
 * a player clears those checks it charges money or items, updates visit data and calls
 * teleportLocation. teleportLocation either sends the player to the warp's server or moves them,
 * with their passengers and vehicle, on the main thread, then sends messages, runs configured
 * commands and notifies the owner.
 */
package com.obsavex.playerwarps.warp;

import com.obsavex.playerwarps.api.events.PlayerWarpTeleportEvent;
import com.obsavex.playerwarps.api.expansion.WAddon;
import com.obsavex.playerwarps.api.expansion.WMapAddon;
import com.obsavex.playerwarps.api.player.WPayer;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WCategory;
import com.obsavex.playerwarps.api.warp.WLocation;
import com.obsavex.playerwarps.api.warp.WVisit;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.commands.TeleportCommand;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.messages.error.ErrorMessage;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.TeleportEffects;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

import com.obsavex.playerwarps.cooldown.Cooldown;
import com.obsavex.playerwarps.gui.menu.VisitedPlayersMenu;
import com.obsavex.playerwarps.gui.menu.VisitedWarpsMenu;
import com.obsavex.playerwarps.integration.hook.PlaceholderApiHook;
import com.obsavex.playerwarps.integration.hook.EconomyHook;
import com.obsavex.playerwarps.placeholder.PlaceholderBuilder;
import com.obsavex.playerwarps.player.WarpPayment;
import com.obsavex.playerwarps.utils.ItemUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.utils.color.ColorUtils;
import com.obsavex.playerwarps.utils.cooldown.TeleportCooldowns;
import com.obsavex.playerwarps.utils.cooldown.VisitCooldowns;

public class WarpLocation extends WLocation {

    /**
     * world is kept as a name and resolved with Bukkit.getWorld on each use, so a warp whose world
     * is not loaded still keeps its data; warpServer may be null, which getWarpServer replaces
     * with a localized text.
     */
    private String world, warpServer;
    private double coordX, coordY, coordZ;
    private float yaw, pitch;
    /**
     * The owning warp, or null when built through the first or third constructor; teleportWarp
     * then skips every check and only moves the player.
     */
    private final PlayerWarp warp;
    /**
     * Starts false and is set to true only by setLocationSafe, whose block scan may clear it again
     * later.
     */
    private boolean locationSafe;
    /**
     * Plugin singleton captured when the object is built; it supplies the database connection, the
     * plugin used for scheduling and the expansion registry.
     */
    private final PlayerWarpsImpl plugin = PlayerWarpsImpl.getInstance();

    /**
     * Builds a location without an owning warp; the world comes first here but after the server in
     * the delegated constructor.
     */
    public WarpLocation(String world, String warpServer, double coordX, double coordY, double coordZ, float yaw, float pitch) {
        this(null, warpServer, world, coordX, coordY, coordZ, yaw, pitch);
    }

    public WarpLocation(PlayerWarp warp, String warpServer, String world, double coordX, double coordY, double coordZ, float yaw, float pitch) {
        this.world = world;
        this.warpServer = warpServer;
        this.coordX = coordX;
        this.coordY = coordY;
        this.coordZ = coordZ;
        this.yaw = yaw;
        this.pitch = pitch;
        this.warp = warp;
    }

    /**
     * Copies world name, coordinates and facing from a Bukkit Location; the Location must have a
     * world, since its name is read directly.
     */
    public WarpLocation(Location location, String warpServer) {
        this(location.getWorld().getName(), warpServer, location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    @Override
    public String getWarpServer() {
        // A null server name is shown as the n/a.no-server text looked up in the language of the
        // warp's owner.
        if (this.warpServer == null) {
            return ConfigUtils.getString(ConfigUtils.getLang(this.warp.getUUID()), "n/a.no-server");
        }
        return this.warpServer;
    }

    @Override
    public Location getLocation() {
        // Creates a new Bukkit Location on every call, or returns null when Bukkit.getWorld finds
        // no loaded world of that name; callers such as teleportLocation and setLocationSafe stop
        // on null.
        return this.getBukkitWorld() == null ? null : new Location(this.getBukkitWorld(), this.coordX, this.coordY, this.coordZ, this.yaw, this.pitch);
    }

    @Override
    public String getWorld() {
        return this.world;
    }

    @Override
    public World getBukkitWorld() {
        return Bukkit.getWorld(this.world);
    }

    @Override
    public String getWorldType() {
        World world = this.getBukkitWorld();
        if (world == null) return this.world;
        // Display name of the world: an unloaded world, or a missing settings.world-type section,
        // gives back the raw name.
        ConfigurationSection section = ConfigUtils.getConfig().getConfigurationSection("settings.world-type");
        if (section == null) return this.world;
        // A per-world key wins, e.g. settings.world-type.spawn gives the text for world spawn with
        // %world% filled in, before any environment lookup.
        String name = section.getString(this.world);
        if (name != null) {
            return ColorUtils.color(name.replace("%world%", this.world));
        }
        String type = null;
        // Falls back to the environment key nether, overworld or end; any Throwable thrown during
        // the lookup or replace returns the raw name.
        try {
            switch (world.getEnvironment()) {
                case NETHER:
                    type = ColorUtils.color(ConfigUtils.getString(section, "nether").replace("%world%", this.world));
                    break;
                case NORMAL:
                    type = ColorUtils.color(ConfigUtils.getString(section, "overworld").replace("%world%", this.world));
                    break;
                case THE_END:
                    type = ColorUtils.color(ConfigUtils.getString(section, "end").replace("%world%", this.world));
                    break;
            }
        } catch (Throwable ignored) {return this.world;}
        // Environments not handled by the switch leave type null and show as Other.
        if (type == null) {
            type = "Other";
        }
        return type;
    }

    @Override
    public double getX() {
        return this.coordX;
    }

    @Override
    public double getY() {
        return this.coordY;
    }

    @Override
    public double getZ() {
        return this.coordZ;
    }

    @Override
    public float getYaw() {
        return this.yaw;
    }

    @Override
    public float getPitch() {
        return this.pitch;
    }

    @Override
    public String toString() {
        // Coordinates are cast to int, which truncates toward zero, so x = -3.7 prints as -3, not
        // -4.
        return (int) this.coordX + ", " + (int) this.coordY + ", " + (int) this.coordZ;
    }

    @Override
    public void setWarpLocation(WLocation location) {
        // Persists first and updates the fields only after the statement ran; any exception prints
        // the trace and returns before the cross-server save and marker refresh.
        try {
            Connection connection = this.plugin.getConnection();
            // The server column is added only when MySQL is enabled and this server has a
            // non-empty name, which moves the id parameter one index later.
            try (PreparedStatement statement = connection.prepareStatement("UPDATE " + "playerwarps_warps" +
                " SET world = ?, x = ?, y = ?, z = ?, pitch = ?, yaw = ?" + (PlayerWarpsImpl.mysqlEnabled.get()
                && !this.plugin.getDatabase().serverName.isEmpty() ? ", server = ?" : "") +
                " WHERE id = ?")) {
            statement.setString(1, location.getWorld());
            statement.setDouble(2, location.getX());
            statement.setDouble(3, location.getY());
            statement.setDouble(4, location.getZ());
            statement.setDouble(5, location.getPitch());
            statement.setDouble(6, location.getYaw());
            // Recomputes the same condition used to build the SQL so the parameter indexes match
            // it: with servers on, index 7 is the server and 8 the warp id; otherwise 7 is the id.
            boolean useServers = PlayerWarpsImpl.mysqlEnabled.get()
                && !this.plugin.getDatabase().serverName.isEmpty();
            if (!useServers) {
                statement.setLong(7, this.warp.getID());
            }
            if (useServers) {
                statement.setString(7, location.getWarpServer());
                statement.setLong(8, this.warp.getID());
                this.warpServer = location.getWarpServer();
            }
            statement.executeUpdate();
            }
            // The cached fields follow the row only after executeUpdate returned without error.
            this.world = location.getWorld();
            this.coordX = location.getX();
            this.coordY = location.getY();
            this.coordZ = location.getZ();
            this.pitch = location.getPitch();
            this.yaw = location.getYaw();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // In cross-server mode the whole warp is saved again through the database layer.
        if (PlayerWarpsImpl.mysqlEnabled.get() && !this.plugin.getDatabase().serverName.isEmpty()) {
            this.plugin.getDatabase().saveWarp(this.warp, false);
        }
        // Map addons get an updateMarker call only after the plugin has finished loading.
        if (!this.plugin.loaded) return;
        this.plugin.getExpansionRegistry().executeExpansionAction(WMapAddon.class, w -> w.updateMarker(this.warp));
    }

    @Override
    public boolean isLocationSafe() {
        return this.locationSafe;
    }

    @Override
    public void setLocationSafe() {
        // Marks the spot safe first; the scan below finishes later and can only set the flag back
        // to false, so isLocationSafe reports true until it completes.
        this.locationSafe = true;
        // The block scan runs only when unsafe-block is enabled and either cross-server is off or
        // the server name is empty.
        if (ConfigUtils.getConfig().getBoolean("settings.teleport.unsafe-block") && (PlayerWarpsImpl.mysqlEnabled.get() ? this.plugin.getDatabase().serverName.isEmpty() : true)) {
            Location location = this.getLocation();
            if (location == null) return;
            World world = location.getWorld();
            // Material names from config are turned into Material values; the air list holds the
            // materials that count as free space at head height.
            List<Material> unsafeBlocksAir = ConfigUtils.getConfig().getStringList("settings.teleport.unsafe-blocks-air")
                .stream().map(Material::getMaterial).collect(Collectors.toList());
            List<Material> unsafeBlocks = ConfigUtils.getConfig().getStringList("settings.teleport.unsafe-blocks")
                .stream().map(Material::getMaterial).collect(Collectors.toList());

            // getMinHeight is not present on every server API; if calling it throws, the lower
            // bound stays 0.
            int hmin = 0; boolean unsafeY = ConfigUtils.getConfig().getBoolean("settings.teleport.unsafe-y-level");
            try {
                hmin = location.getWorld().getMinHeight();
            } catch (Throwable ignored) {}

            int min = hmin;
            int max = location.getWorld().getMaxHeight();
            try {
                // Loads the chunk asynchronously and scans in the callback; if getChunkAtAsync
                // throws, the catch below repeats the scan in a main-thread task.
                world.getChunkAtAsync(location).thenAccept(chunk -> {
                    // The whole check repeats once per unsafe material, so with an empty
                    // unsafe-blocks list no block is inspected and the flag stays true.
                    for (Material unsafeBlock : unsafeBlocks) {
                        try {
                            Block block = location.getBlock();
                            // Walks down blocks-down-check blocks under the warp; e.g. a value of
                            // 3 at block Y 64 checks Y 63, 62 and 61.
                            for (int y = 1; y < ConfigUtils.getConfig().getInt("settings.teleport.blocks-down-check") + 1; y++) {
                                int value = location.getBlockY() - y;
                                // Walking below the world's minimum height marks the location
                                // unsafe only when unsafe-y-level is enabled; otherwise the
                                // downward scan stops there.
                                if (value < min) {
                                    if (unsafeY) {
                                        this.locationSafe = false;
                                        return;
                                    }
                                    break;
                                }
                                if (value > max) {
                                    this.locationSafe = false;
                                    return;
                                }
                                // Chunk-local coordinates come from the low four bits; x = -17
                                // gives -17 & 15 = 15, the last column of its chunk.
                                Block bloc = chunk.getBlock(location.getBlockX() & 15, value, location.getBlockZ() & 15);
                                if (bloc.getType() == unsafeBlock) {
                                    this.locationSafe = false;
                                    MessageSender.debug(this.warp.getWarpName() + " is marked as unsafe as it found " + unsafeBlock + " under the warp");
                                    return;
                                }
                            }
                            // Because && binds tighter than ||, this reads as (feet block is the
                            // unsafe material and not an air type) or (head block is not an air
                            // type), so the block above the warp must be listed in
                            // unsafe-blocks-air.
                            if (block.getType() == unsafeBlock && !unsafeBlocksAir.contains(block.getType()) || !unsafeBlocksAir.contains(location.clone().add(0, 1, 0).getBlock().getType())) {
                                this.locationSafe = false;
                                MessageSender.debug(this.warp.getWarpName() + " is marked as unsafe due it not finding an air block at the location!");
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            } catch (Throwable ignored) {
                // Same scan through world.getBlockAt with absolute coordinates; here a level below
                // the minimum with unsafe-y-level off does not end the downward loop.
                Bukkit.getScheduler().runTask(this.plugin.getPlugin(), () -> {
                    for (Material unsafeBlock : unsafeBlocks) {
                        Block block = location.getBlock();
                        for (int y = 1; y < ConfigUtils.getConfig().getInt("settings.teleport.blocks-down-check") + 1; y++) {
                            int value = location.getBlockY() - y;
                            if (unsafeY && value < min) {
                                this.locationSafe = false;
                                return;
                            }
                            if (value > max) {
                                this.locationSafe = false;
                                return;
                            }
                            Block bloc = world.getBlockAt(location.getBlockX(), location.getBlockY() - y, location.getBlockZ());
                            if (bloc.getType() == unsafeBlock) {
                                this.locationSafe = false;
                                MessageSender.debug(this.warp.getWarpName() + " is marked as unsafe as it found " + unsafeBlock + " under the warp");
                                return;
                            }
                        }
                        if (block.getType() == unsafeBlock && !unsafeBlocksAir.contains(block.getType()) || !unsafeBlocksAir.contains(location.clone().add(0, 1, 0).getBlock().getType())) {
                            this.locationSafe = false;
                            MessageSender.debug(this.warp.getWarpName() + " is marked as unsafe due it not finding an air block at the location!");
                            break;
                        }
                    }
                });
            }
        }
    }

    @Override
    public void teleportWarp(Player player, PlayerWarpTeleportEvent.Cause cause) {
        // A location without a warp bypasses all permission, cost and cooldown checks and
        // teleports at once.
        if (this.warp == null) {
            this.teleportLocation(player, this.plugin.getWarpPlayer(player.getUniqueId()), null);
            return;
        }

        // Each entry maps a permission label to true when the player lacks it. pw.warp is checked
        // only when pwarp-limit-specific is off and becomes pw.warp.sign for sign teleports,
        // pw.warp.<name> is checked only when that setting is on, and every category adds its own
        // name.
        Map<String, Boolean> perms = new HashMap<String, Boolean>() {{
            put("pw.warp", !ConfigUtils.getConfig().getBoolean("settings.pwarp-limit-specific") && !player.hasPermission("pw.warp" + (cause == PlayerWarpTeleportEvent.Cause.TELEPORT_SIGN ? ".sign" : "")));
            put("pw.warp." + WarpLocation.this.warp.getWarpName(), ConfigUtils.getConfig().getBoolean("settings.pwarp-limit-specific") && !player.hasPermission("pw.warp." + WarpLocation.this.warp.getWarpName()));
            for (WCategory category : WarpLocation.this.warp.getWarpCategory()) {
                put(category.getName(), !category.hasPermission(player));
            }
        }};

        // Collects the labels whose value is true; e.g. a player missing pw.warp and category
        // shops gets one error listing both, joined by a comma.
        List<String> highLevelPerms = perms.entrySet().stream().filter(Map.Entry::getValue).map(Map.Entry::getKey).collect(Collectors.toList());
        if (!highLevelPerms.isEmpty()) {
            this.plugin.getCommandHandler().getErrorSender().send(
                ErrorMessage.of("permissions", String.join(", ", highLevelPerms)), CommandContext.of(player));
            return;
        }
        // The owner and holders of pw.admin.lock pass a locked warp.
        if (this.warp.isWarpLocked() && !player.getUniqueId().equals(this.warp.getUUID())
                && !player.hasPermission("pw.admin.lock")) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.errors.teleport-warp-locked"));
            return;
        }
        if (this.warp.getBanned().contains(player.getUniqueId()) && !player.hasPermission("pw.admin.ban")) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.errors.banned"));
            return;
        }
        if (this.warp.isWhitelistEnabled() && !player.getUniqueId().equals(this.warp.getUUID())
                && !this.warp.getWhitelisted().contains(player.getUniqueId())
                && !player.hasPermission("pw.admin.whitelisted")) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.errors.not-whitelisted"));
            return;
        }
        // specific is true when the warp is on specific-cooldown-list and is inverted when reverse
        // is set; the same value later decides whether a cooldown is set after the teleport.
        AtomicBoolean specific = new AtomicBoolean(ConfigUtils.getConfig().getStringList("settings.teleport.specific-cooldown-list").contains(this.warp.getWarpName()));
        if (ConfigUtils.getConfig().getBoolean("settings.teleport.reverse")) {
            specific.set(!specific.get());
        }
        Cooldown.CooldownEntry cooldown = TeleportCooldowns.getCooldown(player);
        // The teleport cooldown blocks when specific-cooldown is off, so it covers all warps, or
        // when specific selects this warp.
        if ((!ConfigUtils.getConfig().getBoolean("settings.teleport.specific-cooldown") || specific.get()) && cooldown != null) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.errors.teleport-cooldown").replace("%cooldown%", cooldown.getTimeLeft()));
            return;
        }
        if (ConfigUtils.getConfig().getBoolean("settings.teleport.same-world") && !this.world.equals(player.getWorld().getName())) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.errors.not-same-world"));
            return;
        }
        if (ConfigUtils.getConfig().getStringList("settings.teleport.disabled-worlds")
            .contains(player.getWorld().getName())) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player),
                "lang.errors.disabled-world-teleport"));
            return;
        }
        WPlayer warpPlayer = this.plugin.getWarpPlayer(player.getUniqueId());
        // price comes from the warp for this player; a price of -1 never triggers the confirmation
        // prompt.
        double price = this.warp.getTeleportPrice(warpPlayer);
        int confirmationValue = ConfigUtils.getConfig().getInt("settings.teleport.confirmation-price");
        // Asks for confirmation when the player would pay (not the owner, or owner-pay on), the
        // price reaches confirmation-price or that setting is -1, the player has no recorded
        // payment, confirmation is on, an economy exists, and pendingTeleports does not already
        // map the player to this warp; a second call within the window passes this check.
        if (((ConfigUtils.getConfig().getBoolean("settings.teleport.economy.owner-pay")
                || !player.getUniqueId().equals(this.warp.getUUID())) && (price >= confirmationValue || confirmationValue == -1)) && price != -1 && this.warp.getPaid().stream().noneMatch(s -> s.getPayer().equals(player.getUniqueId())) && ConfigUtils.getConfig().getBoolean("settings.teleport.confirmation") && EconomyHook.economy != null
                && TeleportCommand.pendingTeleports.get(player.getUniqueId()) != this.warp) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.warp-teleport-confirmation").replace("%price%", String.valueOf(price)).replace("%warp_display%", this.warp.getWarpDisplayName()).replace("%warp%", this.warp.getWarpName()));
            TeleportCommand.pendingTeleports.put(player.getUniqueId(), this.warp);
            // The pending entry is removed after confirmation-expire-time seconds at 20 ticks per
            // second, e.g. 15 seconds is 300 ticks; removing by key and warp leaves a newer entry
            // for another warp in place.
            Bukkit.getScheduler().runTaskLater(this.plugin.getPlugin(), () -> {TeleportCommand.pendingTeleports.remove(player.getUniqueId(), this.warp);}, (ConfigUtils.getConfig().getInt("settings.teleport.confirmation-expire-time") * 20L));
            return;
        }
        // An unsafe warp blocks unless movingPlayers already maps the player to it, which the
        // warning below or queueTeleport sets.
        if (!this.locationSafe && TeleportCommand.movingPlayers.get(player.getUniqueId()) != this.warp) {
            if (!player.hasPermission("pw.warp.safe")) {
                MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.errors.warp-not-safe").replace("%warp_display%", this.warp.getWarpDisplayName()).replace("%warp%", this.warp.getWarpName()));
                // When time-expire-unsafe is not -1, the warning opens a window of that many
                // seconds in which a repeat attempt goes through; with -1 no window is opened.
                if (ConfigUtils.getConfig().getInt("settings.teleport.time-expire-unsafe") != -1) {
                    TeleportCommand.movingPlayers.put(player.getUniqueId(), this.warp);
                    Bukkit.getScheduler().runTaskLater(this.plugin.getPlugin(), () -> {TeleportCommand.movingPlayers.remove(player.getUniqueId(), this.warp);}, 20L * ConfigUtils.getConfig().getInt("settings.teleport.time-expire-unsafe"));
                }
                return;
            }
        }
        // Closing the inventory is scheduled on the main thread because this method can run from
        // the asynchronous warm-up task.
        Bukkit.getScheduler().runTask(this.plugin.getPlugin(), player::closeInventory);
        // The owner skips the password only when password-owner-bypass is on.
        boolean hasPassword = this.warp.getWarpPassword() != null;
        if (ConfigUtils.getConfig().getBoolean("settings.teleport.password.password-owner-bypass") && player.getUniqueId().equals(this.warp.getUUID())) {
            hasPassword = false;
        }
        // Without a matching teleportQueue entry or pw.admin.password, the warp and cause are
        // parked in pendingWarps and teleportCauses for password-expire-time seconds, and the
        // expiry task is kept in warmupTasks so a later successful teleport can cancel it.
        if (hasPassword && TeleportCommand.teleportQueue.get(player.getUniqueId()) != this.warp && !player.hasPermission("pw.admin.password")) {
            TeleportCommand.pendingWarps.put(player.getUniqueId(), this.warp);
            TeleportCommand.teleportCauses.put(player.getUniqueId(), cause);
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.require-password"));
            TeleportCommand.warmupTasks.put(player.getUniqueId(), Bukkit.getScheduler().runTaskLater(this.plugin.getPlugin(), () -> {
                TeleportCommand.pendingWarps.remove(player.getUniqueId());
                TeleportCommand.teleportCauses.remove(player.getUniqueId());
            }, 20L * ConfigUtils.getConfig().getInt("settings.teleport.password.password-expire-time")));
            return;
        }
        // Warm-up applies when teleport-wait is not -1, the player lacks pw.warp.delay and is not
        // yet in recentPlayers; queueTeleport adds the player to recentPlayers, so the delayed
        // call goes to the else branch.
        if (ConfigUtils.getConfig().getInt("settings.teleport.teleport-wait") != -1 && !player.hasPermission("pw.warp.delay") && (!TeleportCommand.recentPlayers.contains(player.getUniqueId()))) {
            // When specific-wait is on and this warp is not listed, neither branch runs and
            // control reaches the direct-queue code at the end of the method.
            if (!ConfigUtils.getConfig().getBoolean("settings.teleport.specific-wait") || ConfigUtils.getConfig().getStringList("settings.teleport.specific-wait-list").contains(this.warp.getWarpName())) {
                // A running warm-up is tracked by the player's entry in cooldownTasks, so a second
                // request is refused instead of scheduling another.
                if (TeleportCommand.cooldownTasks.containsKey(player.getUniqueId())) {
                    MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.errors.already-teleporting"));
                    return;
                }
                int time = ConfigUtils.getConfig().getInt("settings.teleport.teleport-wait");
                MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.teleporting-dont-move").replace("%warp_display%", this.warp.getWarpDisplayName()).replace("%warp%", this.warp.getWarpName()).replace("%time%", MessageSender.formatTime(time * 1000L, false)));
                // E.g. teleport-wait 3 shows a time of 3000 ms and runs queueTeleport
                // asynchronously after 60 ticks.
                TeleportCommand.cooldownTasks.put(player.getUniqueId(), Bukkit.getScheduler().runTaskLaterAsynchronously(this.plugin.getPlugin(), () -> queueTeleport(player, cause), time * 20L));
                return;
            }
        } else {
            // Reaching here means every check passed, so all per-player markers are cleared and
            // any password expiry task is cancelled before charging.
            TeleportCommand.movingPlayers.remove(player.getUniqueId());
            TeleportCommand.recentPlayers.remove(player.getUniqueId());
            TeleportCommand.cooldownTasks.remove(player.getUniqueId());
            TeleportCommand.teleportQueue.remove(player.getUniqueId());
            TeleportCommand.pendingWarps.remove(player.getUniqueId());
            TeleportCommand.teleportCauses.remove(player.getUniqueId());
            BukkitTask warmupTask = TeleportCommand.warmupTasks.remove(player.getUniqueId());
            if (warmupTask != null) warmupTask.cancel();
            TeleportCommand.pendingTeleports.remove(player.getUniqueId());
            // Item cost read from settings.teleport.economy.items; chargeItems treats a null item
            // as no item cost.
            ItemStack item = ItemUtils.createItem(ConfigUtils.getConfig().getConfigurationSection("settings.teleport.economy.items"), true);
            // Charges are collected as runnables and run only once the teleport event is not
            // cancelled, so a cancelled event takes nothing.
            List<Runnable> uponPayment = new ArrayList<>();

            // The balance is fetched through MessageSender.callAsync and is 0 without an economy
            // hook; all remaining steps run in its callback.
            MessageSender.callAsync(() -> EconomyHook.economy == null ? 0D : EconomyHook.economy.getBalance(player), balance -> {
                /* "once" tasks */
                Runnable once = () -> {
                    if (ConfigUtils.getConfig().getBoolean("settings.teleport.economy.pay-once")) {
                        int time = ConfigUtils.getConfig().getInt("settings.teleport.economy.pay-once-time");

                        List<WPayer> payments = new ArrayList<>(this.warp.getPaid());
                        payments.add(new WarpPayment(player.getUniqueId() + ":" + (time == -1 ? -1 : (new Date().getTime() + (time * 1000L))), this.warp));
                        this.warp.setPaid(payments);
                    }
                };

                boolean paidItem = false;
                // Charging applies to non-owners, or to the owner when owner-pay is on, who have
                // no recorded payment and lack pw.cost.bypass.
                if ((ConfigUtils.getConfig().getBoolean("settings.teleport.economy.owner-pay")
                    || !player.getUniqueId().equals(this.warp.getUUID())) &&
                    this.warp.getPaid().stream().noneMatch(s -> s.getPayer().equals(player.getUniqueId()))
                    && !player.hasPermission("pw.cost.bypass")) {
                /* charge money */
                    if (EconomyHook.economy != null && price > 0) {

                        // The balance check uses the value fetched before the callback; nothing is
                        // queued when it falls short.
                        if (balance < price) {
                            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.errors.money-not-enough-teleport").replace("%price%", String.valueOf(price)));
                            return;
                        }
                        // Setting paidItem here makes the item charge happen in this block and
                        // keeps the later item-only branch from charging a second time.
                        paidItem = true;
                        if (this.chargeItems(player, item, uponPayment)) {
                            return;
                        }
                        // Money is withdrawn, and optionally paid to the owner, on the main
                        // thread; the deposit is skipped when bypass-give-to-owner-pay is on and
                        // the payer is that owner. The pay-once record and message follow right
                        // after scheduling.
                        uponPayment.add(() -> {
                            Bukkit.getScheduler().runTask(this.plugin.getPlugin(), () -> {
                                EconomyHook.economy.withdrawPlayer(player, price);
                                if (ConfigUtils.getConfig().getBoolean("settings.teleport.economy.give-to-owner")
                                    && this.warp.getWarpPlayer() != null
                                    && this.warp.getWarpPlayer().getOfflinePlayer().getName() != null) {
                                    if (!ConfigUtils.getConfig().getBoolean("settings.teleport.economy.bypass-give-to-owner-pay")
                                        || !player.getUniqueId().equals(this.warp.getWarpPlayer().getUUID())) {
                                        EconomyHook.economy.depositPlayer(this.warp.getWarpPlayer().getName(), price);
                                    }
                                }
                            });
                            once.run();
                            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.money-taken")
                                .replace("%warp_display%", this.warp.getWarpDisplayName())
                                .replace("%warp%", this.warp.getWarpName())
                                .replace("%price%", String.valueOf(price)));
                        });
                    }
                    // With no money charge (no economy, or a price of 0 or less), only the item
                    // cost applies and the pay-once record is queued on its own.
                    if (!paidItem && this.chargeItems(player, item, uponPayment)) {
                        return;
                    }
                    if (!paidItem) uponPayment.add(once);
                }

                // Listeners can cancel here, before any queued charge runs.
                PlayerWarpTeleportEvent event = new PlayerWarpTeleportEvent(this.warp, player, cause);
                Bukkit.getPluginManager().callEvent(event);
                if (event.isCancelled()) return;

                uponPayment.forEach(Runnable::run);

                WVisit warpVisit = this.warp.getWarpVisit();
                // Only non-owners who are not in the boosted set can add visits; with
                // protect-boost-visits on each player is added to that set on their first visit,
                // so they never count again for this warp.
                if (!player.getUniqueId().equals(this.warp.getUUID())
                        && !warpVisit.getWarpVisitedBoosted().contains(player.getUniqueId())) {
                    if (ConfigUtils.getConfig().getBoolean("settings.teleport.protect-boost-visits")) {
                        warpVisit.getWarpVisitedBoosted().add(player.getUniqueId());
                        warpVisit.setWarpVisitedBoosted(warpVisit.getWarpVisitedBoosted());
                    }
                    // A visit counts only when no visit cooldown is active; the visit total and
                    // the purged counter each rise by one, and pw.cooldown.visit skips setting the
                    // cooldown but the visit still counts.
                    if (VisitCooldowns.getCooldown(player) == null) {
                        if (!player.hasPermission("pw.cooldown.visit")) {
                            VisitCooldowns.setCooldown(player, ConfigUtils.getConfig().getInt("settings.teleport.visits-cooldown"));
                        }
                        warpVisit.setWarpVisits(warpVisit.getWarpVisits() + 1, warpVisit.getPurgedWarpVisits() + 1);
                    }
                }
                // Rescans the spot so the flag is fresh for the next teleport; the scan finishes
                // later and does not affect this one.
                this.setLocationSafe();

                if (this.plugin.getGuiHandler().getMenu(VisitedWarpsMenu.class).isEnabled()) {
                    List<Warp> warps = new ArrayList<>(warpPlayer.getVisitedWarps());
                    // A warp already in the list keeps its position; a new one is prepended and at
                    // most one entry is trimmed from the end, e.g. with max-warps 10 and 10
                    // stored, the 11th drops off.
                    if (!warps.contains(this.warp)) {
                        warps.add(0, this.warp);
                        int limit = ConfigUtils.getVisitedWarpsConfig().getInt("visitedwarps.max-warps");
                        if (warps.size() > limit && limit != -1) warps.remove(warps.size() - 1);
                        warpPlayer.setVisitedWarps(warps);
                    }
                }

                if (this.plugin.getGuiHandler().getMenu(VisitedPlayersMenu.class).isEnabled()
                        && !player.getUniqueId().equals(this.warp.getUUID())) {
                    // The player's UUID is prepended even if already present, so the limit is
                    // checked on distinct UUIDs and entries are dropped from the tail until, e.g.
                    // with max-players 5, at most five distinct players remain; -1 disables the
                    // trim.
                    List<UUID> uuids = new ArrayList<>(this.warp.getWarpVisit().getWarpVisited());
                    uuids.add(0, warpPlayer.getUUID());

                    int limit = ConfigUtils.getVisitedPlayersConfig().getInt("visitedplayers.max-players");
                    while (uuids.stream().distinct().count() > limit && limit != -1) uuids.remove(uuids.size() - 1);
                    this.warp.getWarpVisit().setWarpVisited(uuids);
                }

                // Uses the same specific decision as the cooldown check near the start of the
                // method.
                if ((!ConfigUtils.getConfig().getBoolean("settings.teleport.specific-cooldown") || specific.get()) && !player.hasPermission("pw.cooldown.teleport")) {
                    TeleportCooldowns.setCooldown(player, ConfigUtils.getConfig().getInt("settings.teleport.cooldown"));
                }

                this.teleportLocation(player, warpPlayer, event);
            });
            return;
        }
        // Direct path when specific-wait skips the warm-up: these markers make the recursive call
        // pass confirmation, safety, password and warm-up and go straight to the charging branch.
        synchronized (TeleportCommand.recentPlayers) {
            TeleportCommand.recentPlayers.add(player.getUniqueId());
        }
        TeleportCommand.movingPlayers.put(player.getUniqueId(), this.warp);
        TeleportCommand.teleportQueue.put(player.getUniqueId(), this.warp);
        TeleportCommand.pendingTeleports.put(player.getUniqueId(), this.warp);
        this.teleportWarp(player, cause);
    }

    /**
     * Returns true to abort when the player lacks the configured item stack, after sending the
     * error; otherwise it queues the removal and returns false. The found stack is cloned and
     * given the configured amount so removeItem takes that many, e.g. 3 items out of a stack of
     * 16.
     */
    private boolean chargeItems(Player player, ItemStack item, List<Runnable> uponPayment) {
        if (item == null) return false;
        ItemStack found = ItemUtils.findItem(player.getInventory(), item.getAmount(), item);
        if (found == null) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.errors.items-not-enough-teleport"));
            return true;
        }
        uponPayment.add(() -> {
            Bukkit.getScheduler().runTask(this.plugin.getPlugin(), () -> {
                ItemStack copy = found.clone();
                copy.setAmount(item.getAmount());
                player.getInventory().removeItem(copy);
            });
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.items-taken-teleport"));
        });
        return false;
    }

    /**
     * Runs from the asynchronous warm-up task; the markers set first let the repeated teleportWarp
     * pass confirmation, safety, password and warm-up, so only the permission, lock, ban,
     * whitelist, cooldown and world checks are evaluated again.
     */
    private void queueTeleport(Player player, PlayerWarpTeleportEvent.Cause cause) {
        synchronized (TeleportCommand.recentPlayers) {
            TeleportCommand.recentPlayers.add(player.getUniqueId());
        }
        TeleportCommand.movingPlayers.put(player.getUniqueId(), this.warp);
        TeleportCommand.teleportQueue.put(player.getUniqueId(), this.warp);
        TeleportCommand.pendingTeleports.put(player.getUniqueId(), this.warp);
        this.teleportWarp(player, cause);
        // Clears the pre-set entries when a re-checked condition stopped the teleport.
        TeleportCommand.recentPlayers.remove(player.getUniqueId());
        TeleportCommand.movingPlayers.remove(player.getUniqueId());
        TeleportCommand.teleportQueue.remove(player.getUniqueId());
        TeleportCommand.pendingTeleports.remove(player.getUniqueId());
        TeleportCommand.cooldownTasks.remove(player.getUniqueId());
    }

    @Override
    public void teleportLocation(@Nonnull Player player, @Nonnull WPlayer warpPlayer, PlayerWarpTeleportEvent event) {
        // The cross-server redirect happens only for real warps, when MySQL is enabled, this
        // server has a name and that name differs from the warp's server; the database layer sends
        // the player and nothing else runs here.
        if (this.warp != null) {
        if (PlayerWarpsImpl.mysqlEnabled.get() && !this.plugin.getDatabase().serverName.isEmpty() && !this.plugin.getDatabase().serverName.equals(this.warpServer)) {
            this.plugin.getDatabase().sendToWarp(this.warp, warpPlayer);
            MessageSender.debug("Redirecting player to server " + this.warpServer + " because the " +
                    "current server name is " + this.plugin.getDatabase().serverName);
            return;
        }
        }
        Location location = this.getLocation();
        if (location == null) {
            // An unloaded or missing world aborts before anything is scheduled.
            MessageSender.sendMessage(player, "&cThe world " + this.world + " does not exist!");
            return;
        }
        // Entity changes run in a main-thread task; the messages and commands below run right
        // after scheduling, not after the teleport finishes.
        Bukkit.getScheduler().runTask(this.plugin.getPlugin(), () -> {
            // Each WAddon expansion is given the player and target before the move.
            this.plugin.getExpansionRegistry()
                .getExpansions(WAddon.class).forEach(e -> e.force(player, location));
            List<Entity> passengers = new ArrayList<>();
            // With keep-passenger on, the player's riders are remembered and ejected so they can
            // be moved separately and mounted again after arrival.
            boolean passenger = ConfigUtils.getConfig().getBoolean("settings.teleport.keep-passenger");
            if (passenger) {
                passengers = player.getPassengers();
            }
            if (passenger) player.eject();
            List<Entity> vehicles = new ArrayList<>();
            // With keep-vehicles on, the vehicle is ejected and moved too; its other riders, minus
            // the player, come along when keep-vehicle-passenger is on.
            Entity vehicle = ConfigUtils.getConfig().getBoolean("settings.teleport.keep-vehicles") ?
                    player.getVehicle() : null;

            if (vehicle != null) {
                if (ConfigUtils.getConfig().getBoolean("settings.teleport.keep-vehicle-passenger")) {
                    vehicles.addAll(vehicle.getPassengers());
                    vehicles.remove(player);
                }
                vehicle.eject();
            }
            Entity finalVehicle = vehicle;
            List<Entity> finalVehicles = vehicles;
            List<Entity> finalPassengers = passengers;

            // Runs after the player arrives: the vehicle is moved and the player seated at once,
            // other riders and passengers are moved and re-mounted 5 ticks later, then postEvent
            // is called on the teleport event when one was given.
            Runnable runnable = () -> {
                if (finalVehicle != null) {
                    finalVehicle.teleport(location);
                    finalVehicle.addPassenger(player);
                }
                for (Entity e : finalVehicles) {
                    e.teleport(location);
                    /* re-mount on the vehicle a few ticks later */
                    Bukkit.getScheduler().runTaskLater(this.plugin.getPlugin(), () -> finalVehicle.addPassenger(e), 5L);
                }
                for (Entity e : finalPassengers) {
                    e.teleport(location);
                    /* re-mount on the player a few ticks later */
                    Bukkit.getScheduler().runTaskLater(this.plugin.getPlugin(), () -> player.addPassenger(e), 5L);
                }
                if (event != null) {
                    event.postEvent();
                }
            };

            try {
                // teleportAsync is used when available; if the call throws, the catch does a
                // synchronous teleport and runs the same follow-up directly.
                player.teleportAsync(location, PlayerTeleportEvent.TeleportCause.COMMAND).thenAccept(t -> {
                    runnable.run();
                    new TeleportEffects(this.plugin.getPlugin(), player);
                });
                MessageSender.debug("Teleporting async...");
            } catch (Throwable ignored) {
                player.teleport(location, PlayerTeleportEvent.TeleportCause.COMMAND);
                runnable.run();
                new TeleportEffects(this.plugin.getPlugin(), player);
                MessageSender.debug("Teleporting sync...");
            }
        });

        if (this.warp == null) {
            return;
        }

        MessageSender.debug("Successfully teleported the player at the warp: " + this.warp.getWarpName());
        MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.teleported").replace("%warp_display%", this.warp.getWarpDisplayName()).replace("%warp%", this.warp.getWarpName()));
        // Each configured command first passes through PlaceholderAPI, then %owner% (the console
        // name when the warp has no owner player), %warp_display% and %warp% are replaced.
        ConfigUtils.getConfig().getStringList("settings.teleport.commands").forEach(s -> MessageSender.runCommand(player, new PlaceholderApiHook().setPlaceholders(player, s), t -> {
            String consoleName = this.plugin.getConsoleName();
            return t.replace("%owner%", this.warp.getWarpPlayer() == null ? consoleName : this.warp.getWarpPlayer().getName())
              .replace("%warp_display%", this.warp.getWarpDisplayName())
              .replace("%warp%", this.warp.getWarpName());
        }));

        // An ownerless warp skips the notice; the online owner is told only when the teleporter is
        // someone else, the owner has pw.warp.notify and the teleporter lacks pw.admin.notify.
        if (this.warp.getUUID() == null) return;
        Player owner = this.warp.getWarpPlayer().getPlayer();
        if (owner != null && !owner.equals(player) && owner.hasPermission("pw.warp.notify")
                && !player.hasPermission("pw.admin.notify")) {
            MessageSender.sendPlaceholderMessage(owner, ConfigUtils.getString(ConfigUtils.getLang(owner.getUniqueId()), "lang.someone-teleported"),
              new PlaceholderBuilder(warpPlayer.getOfflinePlayer()).add("%warp_display%", this.warp.getWarpDisplayName()).add("%warp%", this.warp.getWarpName()));
        }
    }
}
