/*
 * Stores a warp's world name, coordinates, rotation and server, and turns them into the point a
 * player is moved to, shifting sign warps off the sign. setWarpLocation changes the stored point
 * in memory and in the playerwarps_warps table, and setLocationSafe re-checks the blocks around
 * the point to set the locationSafe flag. teleportWarp runs a chain of checks and prompts, then
 * either charges and moves the player at once or waits and re-enters itself through
 * teleportWithDelay, and finally calls teleportLocation for the move. Prompt and delay progress
 * between calls lives in per-player entries, keyed by UUID, in k.fb, ib, jb, hb, gb, lb, mb and
 * nb.
 */
package com.obsavex.playerwarps.g;

import com.obsavex.playerwarps.api.events.warp.PlayerWarpTeleportEvent;
import com.obsavex.playerwarps.api.expansion.WAddon;
import com.obsavex.playerwarps.api.player.WBanned;
import com.obsavex.playerwarps.api.player.WPayer;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WCategory;
import com.obsavex.playerwarps.api.warp.WLocation;
import com.obsavex.playerwarps.api.warp.WVisit;
import com.obsavex.playerwarps.api.warp.WWarp;
import com.obsavex.playerwarps.api.warp.WarpType;
import com.obsavex.playerwarps.c.b.k;
import com.obsavex.playerwarps.i.b.c.b_2;
import com.obsavex.playerwarps.utils.c_2;
import com.obsavex.playerwarps.utils.f;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.WallSign;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * This class represents a Location for a {@link com.obsavex.playerwarps.api.warp.WWarp}
 * This location gets used for the actual warp location, and when you go to teleport a player to the warp
 */
public class WarpLocation extends WLocation {

    /**
     * The warp this point belongs to; null when built through the first or the Location
     * constructor, and teleportWarp and teleportLocation then skip every warp-specific step.
     */
    private final i warp;
    private final com.obsavex.playerwarps.m.g plugin;
    /**
     * A null value falls back to a language entry in getWarpServer; setWarpLocation replaces it
     * only in server-aware mode (e_3 set and plugin.n().d non-empty, the test repeated across this
     * class).
     */
    private String warpServer;

    private String worldName;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    /**
     * Starts false and only turns true in setLocationSafe, so a location that was never checked
     * counts as unsafe in teleportWarp.
     */
    private boolean locationSafe;
    /**
     * Written by the sign callback in the constructor; stays null for non-sign warps or until that
     * callback has run, and getTeleportLocation falls back to the stored point meanwhile.
     */
    private Location safeLocation;
    /**
     * Argument order differs from the main constructor (world before server here, server before
     * world there); the warp passed on is null, so no sign offset is computed.
     */
    public WarpLocation(String worldName, String server, double x, double y, double z, float yaw, float pitch) {
        this(null, server, worldName, x, y, z, yaw, pitch);
    }

    /**
     * Builds the point and, for SIGN warps only, hands plugin.h().d().c a callback that moves the
     * teleport target away from the sign by settings.set.sign.teleport-offset blocks.
     */
    public WarpLocation(i warp, String server, String worldName, double x, double y, double z, float yaw, float pitch) {
        this.plugin = com.obsavex.playerwarps.m.g.o();
        this.worldName = worldName;
        this.warpServer = server;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.warp = warp;
        if (warp != null && warp.getWarpType() == WarpType.SIGN) {
            int offset = c_2.c().getInt("settings.set.sign.teleport-offset");
            // getLocation() builds a new object both here and inside the callback, so the add
            // calls below change only that local copy, never x, y and z.
            plugin.h().d().c(this.getLocation(), (task) -> {
                try {
                    Location location = getLocation();
                    int blockY = location.getBlockY();
                    BlockData blockData = location.getBlock().getState().getBlockData();
                    // A standing sign is stepped along its rotation direction offset times; e.g.
                    // offset 2 on a sign facing south at (10, 64, 10) ends at (10, 64, 12).
                    if (blockData instanceof org.bukkit.block.data.type.Sign) {
                        org.bukkit.block.data.type.Sign sign = (org.bukkit.block.data.type.Sign) blockData;
                        for (int i = 0; i < offset; i++) {
                            location = location.add(sign.getRotation().getDirection());
                        }
                    }

                    // A wall sign is stepped along its facing, and the target Y is then taken one
                    // block below the stepped position; e.g. offset 1 on a wall sign at Y 65 gives
                    // Y 64.
                    if (blockData instanceof WallSign) {
                        WallSign sign = (WallSign) blockData;
                        for (int i = 0; i < offset; i++) {
                            location = location.add(sign.getFacing().getDirection());
                        }
                        blockY = location.getBlockY()-1;
                    }

                    // Y becomes a whole block value; for a standing sign it keeps the sign's own
                    // block Y, while X, Z, yaw and pitch keep what the steps produced.
                    location.setY(blockY);

                    this.safeLocation = location;
                } catch (Exception ex) {
                    // Any failure here leaves safeLocation null, so teleports use the unshifted
                    // stored point.
                    f.e("Looks like BlockData API is missing, location will not be changed.");
                }
            });
        }
    }

    public WarpLocation(Location location, String server) {
        // location.getWorld() must be non-null, as its name is read directly; the warp is null, as
        // in the first constructor.
        this(location.getWorld().getName(), server, location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    /**
     * Returns the stored server, or, when none is stored, the n/a.no-server entry looked up
     * through c_2.b with the warp owner's UUID; that lookup reads warp, so a warp is needed
     * whenever warpServer is null.
     */
    @Override
    public String getWarpServer() {
        if (this.warpServer == null) {
            return c_2.b(c_2.b(warp.getUUID()), "n/a.no-server");
        }
        return warpServer;
    }

    /**
     * Builds a new Location on each call from the stored fields, so callers may change it without
     * touching this object; returns null whenever no world named worldName is loaded, which
     * setLocationSafe and teleportLocation check for.
     */
    @Override
    public Location getLocation() {
        if (getBukkitWorld() == null) {
        	return null;
        }
        return new Location(getBukkitWorld(), this.x, this.y, this.z, this.yaw, this.pitch);
    }

    // The sign-adjusted location if one was computed, otherwise the stored location.
    public Location getTeleportLocation() {
        // The cached sign target is cloned so a caller that mutates the result cannot shift it for
        // later teleports.
        return this.safeLocation == null ? this.getLocation() : this.safeLocation.clone();
    }

    @Override
    public String getWorld() {
        return this.worldName;
    }

    /**
     * Looks the world up by name on every call instead of keeping a reference, so a world loaded
     * later is found.
     */
    @Override
    public World getBukkitWorld() {
        return Bukkit.getWorld(this.worldName);
    }

    /**
     * Picks a label for the world: a per-world entry under settings.world-type wins, then the
     * nether, overworld or end entry chosen by environment, with %world% replaced by the world
     * name. Example: world "mines" with no own entry and NORMAL environment gives the overworld
     * entry with "mines" filled in. An unloaded world, a missing section or any exception gives
     * the raw name, and an environment outside the three cases gives "Other".
     */
    @Override
    public String getWorldType() {
        World world = getBukkitWorld();
        if (world == null) {
        	return this.worldName;
        }
        ConfigurationSection section = c_2.c().getConfigurationSection("settings.world-type");
        if (section == null) {
        	return this.worldName;
        }
        // This local shadows the field; the replace calls below still use this.worldName, the raw
        // name.
        String worldName = section.getString(this.worldName);
        if (worldName != null) {
            return com.obsavex.playerwarps.utils.b.b.b(worldName.replace("%world%", this.worldName));
        }
        String worldType = null;
        try {
            switch (world.getEnvironment()) {
                case NETHER:
                    worldType = com.obsavex.playerwarps.utils.b.b.b(c_2.b(section, "nether").replace("%world%", this.worldName));
                    break;
                case NORMAL:
                    worldType = com.obsavex.playerwarps.utils.b.b.b(c_2.b(section, "overworld").replace("%world%", this.worldName));
                    break;
                case THE_END:
                    worldType = com.obsavex.playerwarps.utils.b.b.b(c_2.b(section, "end").replace("%world%", this.worldName));
                    break;
            }
        } catch (Throwable ignored) {
        	return this.worldName;
        }
        return worldType == null ? "Other" : worldType;
    }

    @Override
    public double getX() {
        return this.x;
    }

    @Override
    public double getY() {
        return this.y;
    }

    @Override
    public double getZ() {
        return this.z;
    }

    @Override
    public float getYaw() {
        return this.yaw;
    }

    @Override
    public float getPitch() {
        return this.pitch;
    }

    /**
     * Each coordinate is cast to int, which truncates toward zero: (-3.7, 64.9, 10.2) prints as
     * "-3, 64, 10", whereas the block X would be -4.
     */
    @Override
    public String toString() {
        return (int) this.x + ", " + (int) this.y + ", " + (int) this.z;
    }

    /**
     * The fields are overwritten before the database is touched, so the in-memory point changes
     * even if the update throws; the exception is only printed.
     */
    @Override
    public void setWarpLocation(WLocation loc) {
        this.worldName = loc.getWorld();
        this.x = loc.getX();
        this.y = loc.getY();
        this.z = loc.getZ();
        this.pitch = loc.getPitch();
        this.yaw = loc.getYaw();
        try {
            // In server-aware mode the statement gains a server column, which moves the id from
            // parameter 7 to 8; the bungee flag below repeats the same condition so the parameter
            // indexes match the SQL text.
            try (PreparedStatement ps = plugin.d().prepareStatement("UPDATE playerwarps_warps SET world = ?, x = ?, y = ?, z = ?, pitch = ?, yaw = ?" + (com.obsavex.playerwarps.m.g.e_3.get() && !plugin.n().d.isEmpty() ? ", server = ?" : "") + " WHERE id = ?")) {
            ps.setString(1, loc.getWorld());
            ps.setDouble(2, loc.getX());
            ps.setDouble(3, loc.getY());
            ps.setDouble(4, loc.getZ());
            ps.setDouble(5, loc.getPitch());
            ps.setDouble(6, loc.getYaw());
            boolean bungee = com.obsavex.playerwarps.m.g.e_3.get() && !plugin.n().d.isEmpty();
            if (!bungee) {
                ps.setLong(7, warp.getID());
            }
            if (bungee) {
                // Only in server-aware mode does the stored server change, taken from the given
                // location.
                ps.setString(7, loc.getWarpServer());
                ps.setLong(8, warp.getID());
                this.warpServer = loc.getWarpServer();
            }
            ps.executeUpdate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // After the write, plugin.n().b(warp, false) is called under the same server-aware test
        // and never outside it.
        if (com.obsavex.playerwarps.m.g.e_3.get() && !plugin.n().d.isEmpty()) {
            plugin.n().b(warp, false);
        }
    }

    @Override
    public boolean isLocationSafe() {
        return this.locationSafe;
    }

    /**
     * Sets the flag true up front, so it stays true when the unsafe-block setting is off, in
     * server-aware mode, or when no teleport location exists; only the callback below can turn it
     * false.
     */
    @Override
    public void setLocationSafe() {
        this.locationSafe = true;
        if (!c_2.c().getBoolean("settings.teleport.unsafe-block")
                ||
                com.obsavex.playerwarps.m.g.e_3.get() && !plugin.n().d.isEmpty()) {
            return;
        }

        Location location = this.getTeleportLocation();
        if (location == null) {
            return;
        }

        World world = location.getWorld();
        // Names matching no Material become null through Material.getMaterial and never equal a
        // block type.
        List<Material> aireList = c_2.c().getStringList("settings.teleport.unsafe-blocks-air").stream().map(Material::getMaterial).collect(Collectors.toList());
        List<Material> list = c_2.c().getStringList("settings.teleport.unsafe-blocks").stream().map(Material::getMaterial).collect(Collectors.toList());
        boolean unsafeYLevel = c_2.c().getBoolean("settings.teleport.unsafe-y-level");
        // World.getMinHeight is missing on older server APIs; the catch keeps 0 as the floor
        // there.
        int minWorldHeight = 0;
        try {
            minWorldHeight = world.getMinHeight();
        } catch (Throwable ignored) {
        }
        int finalMinWorldHeight = minWorldHeight;
        int maxWorldHeight = world.getMaxHeight();
        // For each unsafe material, checks blocks-down-check blocks under the target, then the
        // target block and the one above it; any hit sets the flag false and stops. With an empty
        // unsafe-blocks list the loop body never runs and the flag stays true.
        this.plugin.h().d().b(location, (world1) -> {
            for (Material material : list) {
                Block block = location.getBlock();
                // i runs from 1 to the setting inclusive; e.g. setting 3 at block Y 64 checks Y
                // 63, 62 and 61.
                for (int i = 1; i < c_2.c().getInt("settings.teleport.blocks-down-check") + 1; i++) {
                    int y = location.getBlockY() - i;
                    // With unsafe-y-level on, a scan that reaches below the world's minimum height
                    // marks the point unsafe, e.g. a target two blocks above the floor with a
                    // depth of 3.
                    if (unsafeYLevel && y < finalMinWorldHeight) {
                        locationSafe = false;
                        return;
                    }
                    // Only a target above the world's maximum height can hit this, since y only
                    // decreases from the target.
                    if (y > maxWorldHeight) {
                        locationSafe = false;
                        return;
                    }
                    if (world1.b(location.getBlockX(), y, location.getBlockZ()).getType() == material) {
                        locationSafe = false;
                        f.c(warp.getWarpName() + " is marked as unsafe as it found " + material + " under the warp");
                        return;
                    }
                }
                // The head-block test does not depend on material, so with a non-empty list the
                // first pass already fails any point whose block above is missing from
                // unsafe-blocks-air.
                if (block.getType() == material && !aireList.contains(block.getType())
                        ||
                        !aireList.contains(location.clone().add(0, 1, 0).getBlock().getType())
                ) {
                    locationSafe = false;
                    f.c(warp.getWarpName() + " is marked as unsafe due it not finding an air block at the location!");
                    return;
                }
            }
        });
    }

    /**
     * Gates run in a fixed order and each ends the call: permissions, lock, ban, whitelist,
     * cooldown, same world, disabled world, price confirmation, safety, password; the player then
     * either teleports now or waits. A null warp skips them all and moves the player straight to
     * this point.
     */
    @Override
    public void teleportWarp(Player player, PlayerWarpTeleportEvent.Cause cause) {
        if (warp == null) {
        	teleportLocation(player, plugin.getWarpPlayer(player.getUniqueId()), null);
            return;
        }
        // The anonymous map pairs each required permission or category name with true when the
        // player lacks it; only true keys are kept and joined for the error. Example: with
        // pwarp-limit-specific off and a TELEPORT_SIGN cause, a player without pw.warp.sign gets
        // "pw.warp" listed. Order follows HashMap order, and equal keys overwrite each other.
        List<String> list = new HashMap<String, Boolean>() {{
            put("pw.warp", !c_2.c().getBoolean("settings.pwarp-limit-specific") && !player.hasPermission("pw.warp" + (cause == PlayerWarpTeleportEvent.Cause.TELEPORT_SIGN ? ".sign" : "")));
            put("pw.warp." + warp.getWarpName(), c_2.c().getBoolean("settings.pwarp-limit-specific") && !player.hasPermission("pw.warp." + warp.getWarpName()));
            for (WCategory category : warp.getWarpCategory()) {
                put(category.getName(), !category.hasPermission(player));
            }
        }}.entrySet().stream().filter(Map.Entry::getValue).map(Map.Entry::getKey).collect(Collectors.toList());
        if (!list.isEmpty()) {
            this.plugin.m().f().b(com.obsavex.playerwarps.i.b.c.d.b.j.b("permissions", String.join(", ", list)), b_2.b(player));
            return;
        }
        // The warp owner and holders of pw.admin.lock pass a locked warp.
        if (warp.isWarpLocked() && !player.getUniqueId().equals(warp.getUUID()) && !player.hasPermission("pw.admin.lock")) {
            f.c(player, c_2.b(c_2.b(player), "lang.errors.teleport-warp-locked"));
            return;
        }
        // Only the first ban entry for this player counts; a ban time of -1 shows the no-time text
        // instead of a formatted time.
        WBanned wBanned = warp.getBanned().stream().filter(wBanned1 -> wBanned1.getUUID().equals(player.getUniqueId())).findFirst().orElse(null);
        if (wBanned != null && !player.hasPermission("pw.admin.ban")) {
            String reason = wBanned.getReason() == null ? c_2.b(c_2.f(), "n/a.no-reason") : wBanned.getReason();
            f.c(player, c_2.b(c_2.b(player), "lang.errors.banned").replace("%reason%", reason).replace("%time%", wBanned.getTime() == -1 ? c_2.b(c_2.b(player), "n/a.no-time") : f.c(wBanned.getTime(), true)));
            return;
        }
        // The owner, listed players and holders of pw.admin.whitelisted pass the whitelist.
        if (warp.isWhitelistEnabled() && !player.getUniqueId().equals(warp.getUUID()) && !warp.getWhitelisted().contains(player.getUniqueId()) && !player.hasPermission("pw.admin.whitelisted")) {
            f.c(player, c_2.b(c_2.b(player), "lang.errors.not-whitelisted"));
            return;
        }
        // Final holder so the balance callback below can read it. Membership in
        // specific-cooldown-list is flipped by settings.teleport.reverse: with list [spawn] and
        // reverse on, warp "shop" gets the cooldown and "spawn" doesn't.
        AtomicBoolean specificCooldown = new AtomicBoolean(c_2.c().getStringList("settings.teleport.specific-cooldown-list").contains(warp.getWarpName()));
        if (c_2.c().getBoolean("settings.teleport.reverse")) {
            specificCooldown.set(!specificCooldown.get());
        }
        com.obsavex.playerwarps.l.b._b cooldown = com.obsavex.playerwarps.utils.h.i.b(player);
        // The cooldown applies to every warp when specific-cooldown is off, otherwise only where
        // specificCooldown is true; the same test later decides whether a new cooldown starts.
        if ((!c_2.c().getBoolean("settings.teleport.specific-cooldown") || specificCooldown.get()) && cooldown != null) {
            f.c(player, c_2.b(c_2.b(player), "lang.errors.teleport-cooldown").replace("%cooldown%", cooldown.b()));
            return;
        }
        if (c_2.c().getBoolean("settings.teleport.same-world") &&
                !worldName.equals(player.getWorld().getName())) {
            f.c(player, c_2.b(c_2.b(player), "lang.errors.not-same-world"));
            return;
        }
        // Checks the world the player stands in, not the warp's world.
        if (c_2.c().getStringList("settings.teleport.disabled-worlds").contains(player.getWorld().getName())) {
            f.c(player, c_2.b(c_2.b(player), "lang.errors.disabled-world-teleport"));
            return;
        }
        WPlayer warpPlayer = plugin.getWarpPlayer(player.getUniqueId());

        double teleportPrice = warp.getTeleportPrice(warpPlayer);
        int price = c_2.c().getInt("settings.teleport.confirmation-price");
        // The first call shows the price prompt and records warp in k.fb; a second call for the
        // same warp before expiry finds it and continues. Prompts only for a payer who isn't the
        // owner (unless owner-pay), at a price of at least confirmation-price (or any price when
        // that is -1), a price other than -1, with no payment record, confirmation on and j.b.c.c
        // set. Example: confirmation-price 100 prompts for price 150, not for 50.
        if ((c_2.c().getBoolean("settings.teleport.economy.owner-pay") || !player.getUniqueId().equals(warp.getUUID())) && ((teleportPrice >= price || price == -1) && teleportPrice != -1 && warp.getPaid().stream().noneMatch(payer -> payer.getPayer().equals(player.getUniqueId())) && c_2.c().getBoolean("settings.teleport.confirmation") && com.obsavex.playerwarps.j.b.c.c != null && k.fb.get(player.getUniqueId()) != warp)) {
            f.c(player, c_2.b(c_2.b(player), "lang.warp-teleport-confirmation").replace("%price%", String.valueOf(teleportPrice)).replace("%warp_display%", warp.getWarpDisplayName()).replace("%warp%", warp.getWarpName()));
            k.fb.put(player.getUniqueId(), warp);
            // remove(key, value) clears the entry only if it still holds this warp, so a newer
            // prompt for another warp survives; the delay is the configured expiry times 20, e.g.
            // 30 gives 600.
            plugin.h().d().c((task) -> k.fb.remove(player.getUniqueId(), warp), 20L * c_2.c().getInt("settings.teleport.confirmation-expire-time"));
            return;
        }
        // Same two-call pattern via k.ib for unsafe points; when time-expire-unsafe is -1 nothing
        // is recorded, so without pw.warp.safe a repeated call is refused again.
        if (!this.locationSafe && !player.hasPermission("pw.warp.safe") && k.ib.get(player.getUniqueId()) != warp) {
            f.c(player, c_2.b(c_2.b(player), "lang.errors.warp-not-safe").replace("%warp_display%", warp.getWarpDisplayName()).replace("%warp%", warp.getWarpName()));
            if (c_2.c().getInt("settings.teleport.time-expire-unsafe") != -1) {
                k.ib.put(player.getUniqueId(), warp);
                plugin.h().d().c((task) -> k.ib.remove(player.getUniqueId(), warp), 20L * c_2.c().getInt("settings.teleport.time-expire-unsafe"));
            }
            return;
        }
        plugin.h().d().b(player::closeInventory);
        boolean passwordRequired = warp.getWarpPassword() != null;
        if (c_2.c().getBoolean("settings.teleport.password.password-owner-bypass")
                &&
                player.getUniqueId().equals(warp.getUUID())) {
            passwordRequired = false;
        }
        // Records the warp and cause in k.mb and k.lb, and in k.gb the handle of a timed clean-up
        // of those two entries; a later call gets past this only once k.nb holds this warp.
        if (passwordRequired && k.nb.get(player.getUniqueId()) != warp && !player.hasPermission("pw.admin.password")) {
            k.mb.put(player.getUniqueId(), warp);
            k.lb.put(player.getUniqueId(), cause);
            f.c(player, c_2.b(c_2.b(player), "lang.require-password"));
            k.gb.put(player.getUniqueId(), plugin.h().d().c((task) -> {
                k.mb.remove(player.getUniqueId());
                k.lb.remove(player.getUniqueId());
            }, 20L * c_2.c().getInt("settings.teleport.password.password-expire-time")));
            return;
        }

        int teleportTime = warpPlayer.getWaitTeleportTime();
        // Immediate path: taken with no wait time, with the pw.warp.delay bypass, or when
        // teleportWithDelay has put the player in k.hb. All per-player entries are cleared first
        // so the next teleport starts with fresh prompts, and the k.gb handle is passed to its c()
        // method.
        if (teleportTime == -1 || player.hasPermission("pw.warp.delay") || k.hb.contains(player.getUniqueId())) {
            k.ib.remove(player.getUniqueId());
            k.hb.remove(player.getUniqueId());
            k.jb.remove(player.getUniqueId());
            k.nb.remove(player.getUniqueId());
            k.mb.remove(player.getUniqueId());
            k.lb.remove(player.getUniqueId());
            com.obsavex.playerwarps.f.b.b.b task = k.gb.remove(player.getUniqueId());
            if (task != null) {
                task.c();
            }
            k.fb.remove(player.getUniqueId());

            // A null result means no item cost; tryTakeItems then queues nothing.
            ItemStack itemStack = f.b(c_2.c().getConfigurationSection("settings.teleport.economy.items"));
            // Charges are only queued here and run after the teleport event passes, so a cancelled
            // event takes neither money nor items.
            List<Runnable> runnableList = new ArrayList<>();

            // playerMoney is the balance produced by the callable through j.b.c.c; every check and
            // charge below runs inside this callback.
            f.b((Callable<Double>) () -> com.obsavex.playerwarps.j.b.c.c.getBalance(player), playerMoney -> {
                // With pay-once on, records the player as paid in the form "uuid:expiry", where
                // expiry is -1 for no limit or now plus the time in milliseconds; e.g.
                // pay-once-time 3600 adds 3,600,000 ms. Later calls that find the record skip both
                // the prompt and the charge.
                Runnable runnable = () -> {
                    if (c_2.c().getBoolean("settings.teleport.economy.pay-once")) {
                        int time = c_2.c().getInt("settings.teleport.economy.pay-once-time");
                        List<WPayer> payList = new ArrayList<>(warp.getPaid());
                        payList.add(new com.obsavex.playerwarps.k.e(player.getUniqueId() + ":" + (time == -1 ? -1 : new Date().getTime() + (time * 1000L)), warp));
                        warp.setPaid(payList);
                    }
                };
                // Despite its name, this flag means a money charge was queued; when it stays
                // false, only items and the pay-once record are queued.
                boolean teleported = false;
                // Charging applies to non-owners (owners too with owner-pay) who have no payment
                // record and lack pw.cost.bypass.
                if ((c_2.c().getBoolean("settings.teleport.economy.owner-pay") || !player.getUniqueId().equals(warp.getUUID())) && warp.getPaid().stream().noneMatch(payer -> payer.getPayer().equals(player.getUniqueId())) && !player.hasPermission("pw.cost.bypass")) {
                    if (com.obsavex.playerwarps.j.b.c.c != null && teleportPrice > 0) {
                        // A short balance ends the callback before the item check, so nothing is
                        // queued.
                        if (playerMoney < teleportPrice) {
                            f.c(player, c_2.b(c_2.b(player), "lang.errors.money-not-enough-teleport").replace("%price%", String.valueOf(teleportPrice)));
                            return;
                        }
                        // tryTakeItems returns true when the player lacks the items, which ends
                        // the callback.
                        if (tryTakeItems(player, itemStack, runnableList))
                            return;
                        runnableList.add(() -> {
                            plugin.h().d().b(() -> {
                                com.obsavex.playerwarps.j.b.c.c.withdrawPlayer(player, teleportPrice);
                                // The price goes to the owner by name only when give-to-owner is
                                // on and the owner's name is known; with bypass-give-to-owner-pay,
                                // an owner paying for their own warp receives nothing back.
                                if (c_2.c().getBoolean("settings.teleport.economy.give-to-owner") && warp.getWarpPlayer() != null && warp.getWarpPlayer().getOfflinePlayer().getName() != null) {
                                    if (c_2.c().getBoolean("settings.teleport.economy.bypass-give-to-owner-pay") && player.getUniqueId().equals(warp.getWarpPlayer().getUUID()))
                                        return;
                                    com.obsavex.playerwarps.j.b.c.c.depositPlayer(warp.getWarpPlayer().getName(), teleportPrice);
                                    return;
                                }
                            });
                            runnable.run();
                            f.c(player, c_2.b(c_2.b(player), "lang.money-taken").replace("%warp_display%", warp.getWarpDisplayName()).replace("%warp%", warp.getWarpName()).replace("%price%", String.valueOf(teleportPrice)));
                        });
                        teleported = true;
                    }
                    if (!teleported) {
                        if (tryTakeItems(player, itemStack, runnableList))
                            return;
                        runnableList.add(runnable);
                    }
                }
                // Fired only after every gate and charge check; a cancelled event leaves the
                // queued charges unrun and skips all steps below.
                PlayerWarpTeleportEvent teleport = new PlayerWarpTeleportEvent(warp, player, cause);
                Bukkit.getPluginManager().callEvent(teleport);
                if (teleport.isCancelled()) {
                    return;
                }
                runnableList.forEach(Runnable::run);
                WVisit warpVisit = warp.getWarpVisit();
                // Visits count once per player while the boost list holds them; with
                // protect-boost-visits on, the player is added so their later visits don't count.
                // A visit also counts only when no visit cooldown is active, and pw.cooldown.visit
                // skips starting a new one.
                if (!player.getUniqueId().equals(warp.getUUID()) && !warpVisit.getWarpVisitedBoosted().contains(player.getUniqueId())) {
                    if (c_2.c().getBoolean("settings.teleport.protect-boost-visits")) {
                        warpVisit.getWarpVisitedBoosted().add(player.getUniqueId());
                        warpVisit.setWarpVisitedBoosted(warpVisit.getWarpVisitedBoosted());
                    }

                    if (com.obsavex.playerwarps.utils.h.h.b(player) == null) {
                        if (!player.hasPermission("pw.cooldown.visit")) {
                            com.obsavex.playerwarps.utils.h.h.b(player, c_2.c().getInt("settings.teleport.visits-cooldown"));
                        }
                        // Both the visit total and the purged visit total grow by one.
                        warpVisit.setWarpVisits((warpVisit.getWarpVisits() + 1), warpVisit.getPurgedWarpVisits() + 1);
                    }
                }
                // Safety is re-evaluated on every completed teleport, so the next visitor is
                // judged by the current blocks.
                this.setLocationSafe();

                // The newest warp goes first; at most one is added, so dropping one tail entry
                // keeps visitedwarps.max-warps, e.g. max 10 with 11 entries drops the oldest. -1
                // means no limit.
                if (plugin.p().b(com.obsavex.playerwarps.e.g.d.class).e()) {
                    List<WWarp> visitedWarps = new ArrayList<>(warpPlayer.getVisitedWarps());
                    if (!visitedWarps.contains(warp)) {
                        visitedWarps.add(0, warp);
                        int visitedWarpsSetting = c_2.h().getInt("visitedwarps.max-warps");
                        if (visitedWarps.size() > visitedWarpsSetting && visitedWarpsSetting != -1) {
                            visitedWarps.remove(visitedWarps.size() - 1);
                        }
                        warpPlayer.setVisitedWarps(visitedWarps);
                    }
                }

                // Visitors are prepended even when already present, and the tail is dropped until
                // the distinct count fits max-players; e.g. max 2 with [A, B, A, C] drops C,
                // leaving two distinct players.
                if (plugin.p().b(com.obsavex.playerwarps.e.g.g.class).e() && !player.getUniqueId().equals(warp.getUUID())) {
                    List<UUID> visitedWarps = new ArrayList<>(warp.getWarpVisit().getWarpVisited());
                    visitedWarps.add(0, warpPlayer.getUUID());
                    int visitedWarpsSetting = c_2.r().getInt("visitedplayers.max-players");
                    while (visitedWarps.stream().distinct().count() > visitedWarpsSetting && visitedWarpsSetting != -1) {
                        visitedWarps.remove(visitedWarps.size() - 1);
                    }
                    warp.getWarpVisit().setWarpVisited(visitedWarps);
                }

                // Starts the teleport cooldown under the same rule checked earlier;
                // pw.cooldown.teleport skips it.
                if ((!c_2.c().getBoolean("settings.teleport.specific-cooldown") || specificCooldown.get()) && !player.hasPermission("pw.cooldown.teleport"))
                    com.obsavex.playerwarps.utils.h.i.b(player, c_2.c().getInt("settings.teleport.cooldown"));

                teleportLocation(player, warpPlayer, teleport);
            });
        } else {
            // With specific-wait on, only warps in specific-wait-list wait; any other warp goes
            // straight through teleportWithDelay with no delay.
            if (c_2.c().getBoolean("settings.teleport.specific-wait") && !(c_2.c().getStringList("settings.teleport.specific-wait-list").contains(warp.getWarpName()))) {
                this.teleportWithDelay(player, cause);
                return;
            }
            // A player with a pending delayed teleport in k.jb can't queue another.
            if (k.jb.containsKey(player.getUniqueId())) {
                f.c(player, c_2.b(c_2.b(player), "lang.errors.already-teleporting"));
                return;
            }
            f.c(player, c_2.b(c_2.b(player), "lang.teleporting-dont-move").replace("%warp_display%", warp.getWarpDisplayName()).replace("%warp%", warp.getWarpName()).replace("%time%", f.b(teleportTime)));
            // Stores the handle of the delayed call in k.jb, which the immediate path later
            // removes; the delay is the wait time times 20, e.g. 5 gives 100.
            k.jb.put(player.getUniqueId(), plugin.h().d().b((task) -> this.teleportWithDelay(player, cause), teleportTime * 20L));
        }
    }

    /**
     * Returns true when the caller must stop because the player lacks the item cost; otherwise
     * queues removal of the configured amount and returns false. A null itemStack means there is
     * no item cost.
     */
    private boolean tryTakeItems(Player player, ItemStack itemStack, List<Runnable> runnableList) {
        if (itemStack != null) {
            ItemStack hasItems = com.obsavex.playerwarps.utils.e.b(player.getInventory(), itemStack.getAmount(), itemStack);
            // A null match from the inventory lookup means the player holds too few of the item.
            if (hasItems == null) {
                f.c(player, c_2.b(c_2.b(player), "lang.errors.items-not-enough-teleport"));
                return true;
            }
            ItemStack finalHasItems = hasItems;
            runnableList.add(() -> {
                plugin.h().d().b(() -> {
                    // The found stack is cloned and set to the configured amount, so exactly that
                    // many are removed.
                    ItemStack clone = finalHasItems.clone();
                    clone.setAmount(itemStack.getAmount());
                    player.getInventory().removeItem(clone);
                });
                f.c(player, c_2.b(c_2.b(player), "lang.items-taken-teleport"));
            });
        }
        return false;
    }

    /**
     * Re-enters teleportWarp with the player in k.hb and this warp in k.ib, k.nb and k.fb, so the
     * unsafe, password and confirmation prompts already passed are skipped and the immediate path
     * is taken; earlier gates such as permissions and bans are checked again.
     */
    private void teleportWithDelay(Player player, PlayerWarpTeleportEvent.Cause cause) {
        synchronized (k.hb) {
            k.hb.add(player.getUniqueId());
        }
        k.ib.put(player.getUniqueId(), warp);
        k.nb.put(player.getUniqueId(), warp);
        k.fb.put(player.getUniqueId(), warp);
        this.teleportWarp(player, cause);
    }

    /**
     * Moves the player and any kept riders to the teleport location, then, for a warp, processes
     * the lang.teleported text, the settings.teleport.commands lines and the owner alert.
     */
    @Override
    public void teleportLocation(@Nonnull Player player, @Nonnull WPlayer warpPlayer, PlayerWarpTeleportEvent teleport) {
        // In server-aware mode a warp stored for another server is handed to plugin.n().b with the
        // player data instead of moving the player here.
        if (this.warp != null && com.obsavex.playerwarps.m.g.e_3.get() && !plugin.n().d.isEmpty() && !plugin.n().d.equals(this.warpServer)) {
            // the warp is on another server, so send the player there.
            plugin.n().b(this.warp, warpPlayer);
            f.c("Redirecting player to server " + this.warpServer + " because the current server name is " + plugin.n().d);
            return;
        }
        Location location = this.getTeleportLocation();
        if (location == null) {
            f.c(player, "&cThe world " + this.worldName + " does not exist!");
            return;
        }
        plugin.h().d().b(() -> {

            plugin.getExpansionRegistry().getExpansions(WAddon.class).forEach(addon -> addon.force(player, location));
            // With keep-passenger on, riders are taken off before the move and re-attached
            // afterwards; with it off the list stays empty.
            boolean keepPassenger = c_2.c().getBoolean("settings.teleport.keep-passenger");
            List<Entity> passengerList = keepPassenger ? player.getPassengers() : new ArrayList<>();

            if (keepPassenger) {
                player.eject();
            }

            List<Entity> vehicleList = new ArrayList<>();
            // With keep-vehicles on, the vehicle is emptied now and moved with the player, and
            // keep-vehicle-passenger also carries its other riders.
            Entity vehicle = c_2.c().getBoolean("settings.teleport.keep-vehicles") && player.getVehicle() != null ? player.getVehicle() : null;
            if (vehicle != null) {
                if (c_2.c().getBoolean("settings.teleport.keep-vehicle-passenger")) {
                    vehicleList.addAll(vehicle.getPassengers());
                    vehicleList.remove(player); //when getting the passengers, it will get the player themself. We only want to get the passengers of the vehicle
                }
                vehicle.eject();
            }

            com.obsavex.playerwarps.f.e scheduler = this.plugin.h().d();
            // The vehicle is moved and the player re-seated first, then each rider is moved and
            // re-seated after a delay of 5; postEvent is called last and only when an event was
            // fired, which is never the case for a standalone point.
            Runnable runnable = () -> {
                if (vehicle != null) {
                    vehicle.teleport(location);
                    vehicle.addPassenger(player);
                }
                for (Entity entity : vehicleList) {
                    entity.teleport(location);
                    scheduler.c((task) -> vehicle.addPassenger(entity), 5L);
                }

                for (Entity entity : passengerList) {
                    entity.teleport(location);
                    scheduler.c((task) -> player.addPassenger(entity), 5L);
                }
                if (teleport != null) {
                    teleport.postEvent();
                }
            };

            // The callback runs runnable whatever success value it receives.
            scheduler.b(player, location, (success) -> {
                runnable.run();
                new com.obsavex.playerwarps.utils.k(this.plugin.h(), player);
            }, org.bukkit.event.player.PlayerTeleportEvent.TeleportCause.COMMAND);
        });
        // Everything below runs in this call rather than in the move callback, and only for a
        // warp.
        if (this.warp == null) {
            return;
        }
        f.c("Successfully teleported the player at the warp: " + this.warp.getWarpName());
        f.c(player, c_2.b(c_2.b(player), "lang.teleported")
                .replace("%warp_display%", this.warp.getWarpDisplayName())
                .replace("%warp%", this.warp.getWarpName()));
        // Each command line goes through f.c with %owner% (the console name when the warp has no
        // player), %warp_display% and %warp% replaced.
        c_2.c().getStringList("settings.teleport.commands").forEach(commands ->
                f.c(player, com.obsavex.playerwarps.m.i.c().c(com.obsavex.playerwarps.j.b_2.class).b((OfflinePlayer) player, commands),
                        text -> text.replace("%owner%", this.warp.getWarpPlayer() == null ? this.plugin.getConsoleName() : this.warp.getWarpPlayer().getName())
                                .replace("%warp_display%", this.warp.getWarpDisplayName())
                                .replace("%warp%", this.warp.getWarpName())
                )
        );

        // Ownerless warps end here; otherwise the alert needs the owner online, not the
        // teleporting player, holding pw.warp.notify, while the teleporter lacks pw.admin.notify.
        if (this.warp.getUUID() == null) return;
        Player playerWarp = this.warp.getWarpPlayer().getPlayer();
        if (playerWarp == null || playerWarp.equals(player) ||
                !playerWarp.hasPermission("pw.warp.notify")
                || player.hasPermission("pw.admin.notify")
        ) {
            return;
        }

        // The alert text is looked up with the teleporting player's UUID, not the owner's.
        f.b(playerWarp, c_2.b(c_2.b(warpPlayer.getUUID()), "lang.someone-teleported"),
                new com.obsavex.playerwarps.h.b(warpPlayer.getOfflinePlayer())
                        .b("%warp_display%", this.warp.getWarpDisplayName())
                        .b("%warp%", this.warp.getWarpName())
        );
    }
}
