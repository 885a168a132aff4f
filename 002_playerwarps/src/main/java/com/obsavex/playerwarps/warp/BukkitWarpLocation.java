/*
 * Stores a warp's position as a world name plus coordinates and rotation, and runs the whole
 * teleport flow for players using it. teleportWarp passes a player through a chain of gates:
 * permissions, lock, ban, whitelist, cooldown, world, price confirmation, safety, password and
 * delay. Any gate may stop with a message, and some record pending per-player state in the static
 * maps of PlayerStates. When a delay applies, a scheduled task later calls prepareTeleport, which
 * pre-fills those maps so the gates pass, re-enters teleportWarp, and then clears them. Past the
 * gates, charges are queued, a cancellable PlayerWarpTeleportEvent is fired, the charges run,
 * visits and cooldowns are recorded, and teleportLocation moves the player or hands off to another
 * server.
 */
package com.obsavex.playerwarps.warp;

import com.obsavex.playerwarps.api.events.PlayerWarpTeleportEvent;
import com.obsavex.playerwarps.api.expansion.WAddon;
import com.obsavex.playerwarps.api.player.WPayer;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WLocation;
import com.obsavex.playerwarps.api.warp.WVisit;
import com.obsavex.playerwarps.database.SettingsHolder;
import com.obsavex.playerwarps.database.WarpManager;
import com.obsavex.playerwarps.commands.subcommands.PlayerStates;
import com.obsavex.playerwarps.data.WarpPayer;
import com.obsavex.playerwarps.placeholder.WarpPlaceholders;
import com.obsavex.playerwarps.integration.VaultHook;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.Cooldown;
import com.obsavex.playerwarps.utils.CooldownType;
import com.obsavex.playerwarps.utils.ItemUtils;
import com.obsavex.playerwarps.utils.MessageFormatter;
import com.obsavex.playerwarps.utils.MessageUtils;
import com.obsavex.playerwarps.utils.TeleportEffect;
import com.obsavex.playerwarps.utils.text.ColorUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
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
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

/**
 * Concrete WLocation bound to a Bukkit world by name, so it can be built and kept while that world
 * is not loaded.
 */
public class BukkitWarpLocation extends WLocation {

    /**
     * Position fields are not final because setWarpLocation overwrites them after a successful
     * database update.
     */
    private String worldName;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    /**
     * Null when built with the six-argument constructor; setWarpLocation, setLocationSafe and the
     * teleport methods dereference it, so they need an owning warp.
     */
    private final PlayerWarp warp;
    /**
     * Starts false and is changed only by setLocationSafe; teleportWarp treats false as unsafe, so
     * a warp that was never checked needs a confirmation or pw.warp.safe.
     */
    private boolean safe;

    /**
     * Both are read from the singleton when the object is built, so WarpManager must be
     * initialised before any location is created.
     */
    private final WarpManager plugin = WarpManager.getInstance();
    private final SettingsHolder dataManager = this.plugin.getSettingsHolder();

    public BukkitWarpLocation(String worldName, double x, double y, double z, float yaw, float pitch) {
        this(null, worldName, x, y, z, yaw, pitch);
    }

    public BukkitWarpLocation(PlayerWarp warp, String worldName, double x, double y, double z, float yaw, float pitch) {
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.warp = warp;
    }

    /**
     * The world name is copied at once, so the Location must have a non-null world or this throws.
     */
    public BukkitWarpLocation(Location location) {
        this(location.getWorld().getName(), location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    @Override
    public Location getLocation() {
        // Resolves the world on each call and yields null while no loaded world has this name;
        // callers such as teleportLocation and setLocationSafe check for that.
        return getBukkitWorld() == null ? null : new Location(getBukkitWorld(), this.x, this.y, this.z, this.yaw, this.pitch);
    }

    @Override
    public String getWorld() {
        return this.worldName;
    }

    @Override
    public World getBukkitWorld() {
        return Bukkit.getWorld(this.worldName);
    }

    @Override
    public String getWorldType() {
        // Picks a display name in this order: a key equal to the world name under
        // settings.world-type, then a key chosen by environment (end, nether or overworld),
        // substituting %world% and applying colour codes. For example, world "mining" in a NORMAL
        // environment with no own key uses the overworld string, so "%world% world" becomes
        // "mining world".
        World world = getBukkitWorld();
        // An unloaded world or a missing section falls back to the raw world name.
        if (world == null) return this.worldName;
        ConfigurationSection configurationSection = ConfigUtils.getConfig().getConfigurationSection("settings.world-type");
        if (configurationSection == null) return this.worldName;
        String worldName = configurationSection.getString(this.worldName);
        if (worldName != null) return ColorUtils.color(worldName.replace("%world%", this.worldName));
        String name = null;
        try {
            switch (world.getEnvironment()) {
                case THE_END: name = ColorUtils.color(ConfigUtils.getString(configurationSection, "end").replace("%world%", this.worldName)); break;
                case NETHER:  name = ColorUtils.color(ConfigUtils.getString(configurationSection, "nether").replace("%world%", this.worldName)); break;
                case NORMAL:  name = ColorUtils.color(ConfigUtils.getString(configurationSection, "overworld").replace("%world%", this.worldName)); break;
                default: break;
            }
        } catch (Throwable e) {
            return this.worldName;
        }
        // Environments other than the three listed leave name null and give "Other".
        return name == null ? "Other" : name;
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

    @Override
    public String toString() {
        // The casts drop the fraction toward zero, so x = 12.9, y = 64.0, z = -3.7 prints as "12,
        // 64, -3".
        int x = (int) this.x;
        int y = (int) this.y;
        int z = (int) this.z;
        return x + ", " + y + ", " + z;
    }

    @Override
    public void setWarpLocation(WLocation location) {
        // The row is written first and the fields change only after executeUpdate returns, so an
        // SQL failure leaves the in-memory location as it was and also skips the cross-server
        // update.
        try {
            Connection connection = this.plugin.getConnection();
            // The server column is added only in cross-server mode with a non-empty server name,
            // which moves the WHERE placeholder from position 7 to 8.
            try (PreparedStatement statement = connection.prepareStatement("UPDATE playerwarps_warps SET world = ?, x = ?, y = ?, z = ?, pitch = ?, yaw = ?"+
                (WarpManager.crossServer.get() && !this.plugin.getServerManager().serverName.isEmpty() ? ", server = ?" : "")+" WHERE name = ?")) {
            statement.setString(1, location.getWorld());
            statement.setDouble(2, location.getX());
            statement.setDouble(3, location.getY());
            statement.setDouble(4, location.getZ());
            // Pitch is bound before yaw to match the column order in the statement, not the
            // constructor's order.
            statement.setDouble(5, location.getPitch());
            statement.setDouble(6, location.getYaw());
            statement.setString(7, this.warp.getWarpName());
            // With the extra column, index 7 is rebound to the server name and the warp name moves
            // to 8; the warp also records this server as its own.
            if (WarpManager.crossServer.get() && !this.plugin.getServerManager().serverName.isEmpty()) {
                statement.setString(7, this.plugin.getServerManager().serverName);
                statement.setString(8, this.warp.getWarpName());
                this.warp.server = this.plugin.getServerManager().serverName;
            }
            statement.executeUpdate();
            }
            this.worldName = location.getWorld();
            this.x = location.getX();
            this.y = location.getY();
            this.z = location.getZ();
            this.pitch = location.getPitch();
            this.yaw = location.getYaw();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Under the same cross-server condition, the changed warp is passed to the server
        // manager's updateWarp after the local fields are set.
        if (WarpManager.crossServer.get() && !this.plugin.getServerManager().serverName.isEmpty()) {
            this.plugin.getServerManager().updateWarp(this.warp, false);
        }
    }

    @Override
    public boolean isLocationSafe() {
        // Shows the last finished check; because setLocationSafe completes later on a callback, a
        // read right after calling it can still see true.
        return this.safe;
    }

    @Override
    public void setLocationSafe() {
        // The flag is set true first, so with the unsafe-block setting off, in cross-server mode
        // with a named server, or with the world unloaded, the warp counts as safe. The checks
        // below can only turn it false.
        this.safe = true;
        if (!ConfigUtils.getConfig().getBoolean("settings.teleport.unsafe-block")) return;
        if (WarpManager.crossServer.get() && !this.plugin.getServerManager().serverName.isEmpty()) return;
        Location location = getLocation();
        if (location == null) return;
        World world = location.getWorld();
        // Material.getMaterial gives null for an unknown name, and a null entry never equals a
        // real block type.
        List<Material> unsafeAirBlocks = ConfigUtils.getConfig().getStringList("settings.teleport.unsafe-blocks-air").stream().map(Material::getMaterial).collect(Collectors.toList());
        List<Material> unsafeBlocks = ConfigUtils.getConfig().getStringList("settings.teleport.unsafe-blocks").stream().map(Material::getMaterial).collect(Collectors.toList());

        try {
            // The chunk is loaded without blocking and the check runs in its callback; where
            // getChunkAtAsync is not available the call throws and the catch runs the same check
            // on the main thread.
            world.getChunkAtAsync(location).thenAccept(chunk -> {
                // With an empty unsafe-blocks list the loop never runs and the warp stays safe.
                for (Material material : unsafeBlocks) {
                    Block block = location.getBlock();
                    // Checks blocks-down-check blocks below the warp, i from 1 to n; for n = 3 it
                    // tests Y-1, Y-2 and Y-3, and the first unsafe material found marks the warp
                    // unsafe.
                    for (int i = 1; i < ConfigUtils.getConfig().getInt("settings.teleport.blocks-down-check") + 1; i++) {
                        // The & 0xF turns a world coordinate into a 0 to 15 index inside the
                        // chunk, and it also works for negatives: x = -1 gives 15.
                        Block underBlock = chunk.getBlock(location.getBlockX() & 0xF, location.getBlockY() - i, location.getBlockZ() & 0xF);
                        if (underBlock.getType() == material) {
                            this.safe = false;
                            MessageUtils.log(this.warp.getWarpName() + " is marked as unsafe as it found " + material + " under the warp");
                            return;
                        }
                    }
                    // For this material the spot passes only when the block above the feet is in
                    // the air list and the feet block is either a different material or is itself
                    // listed as air; otherwise the warp is marked unsafe.
                    if ((block.getType() != material || unsafeAirBlocks.contains(block.getType())) && unsafeAirBlocks.contains(location.clone().add(0, 1, 0).getBlock().getType())) continue;
                    this.safe = false;
                    MessageUtils.log(this.warp.getWarpName() + " is marked as unsafe due it not finding an air block at the location!");
                    return;
                }
            });
        } catch (Throwable e) { // Fall back to a check on the main thread
            Bukkit.getScheduler().runTask(this.plugin.getPlugin(), () -> {
                for (Material material : unsafeBlocks) {
                    Block block = location.getBlock();
                    for (int i = 1; i < ConfigUtils.getConfig().getInt("settings.teleport.blocks-down-check") + 1; i++) {
                        // No chunk is at hand here, so the world is read with absolute coordinates
                        // instead of chunk-relative ones.
                        Block underBlock = world.getBlockAt(location.getBlockX(), location.getBlockY() - i, location.getBlockZ());
                        if (underBlock.getType() == material) {
                            this.safe = false;
                            MessageUtils.log(this.warp.getWarpName() + " is marked as unsafe as it found " + material + " under the warp");
                            return;
                        }
                    }
                    if ((block.getType() != material || unsafeAirBlocks.contains(block.getType())) && unsafeAirBlocks.contains(location.clone().add(0, 1, 0).getBlock().getType())) continue;
                    this.safe = false;
                    MessageUtils.log(this.warp.getWarpName() + " is marked as unsafe due it not finding an air block at the location!");
                    return;
                }
            });
        }
    }

    @Override
    public void teleportWarp(Player player) {
        // Maps each permission to whether the player lacks it, then keeps the missing ones. With
        // pwarp-limit-specific off only pw.warp counts; with it on, pw.warp.<warp name> does
        // instead; the category permission is checked through the category. For example, with
        // limit-specific on and pw.warp.shop missing, the message lists "pw.warp.shop".
        List<String> permissions = new HashMap<String, Boolean>() {{
            put("pw.warp", !ConfigUtils.getConfig().getBoolean("settings.pwarp-limit-specific") && !player.hasPermission("pw.warp"));
            put("pw.warp." + BukkitWarpLocation.this.warp.getWarpName(), ConfigUtils.getConfig().getBoolean("settings.pwarp-limit-specific") && !player.hasPermission("pw.warp." + BukkitWarpLocation.this.warp.getWarpName()));
            put(BukkitWarpLocation.this.warp.getWarpCategory().getPermission(), !BukkitWarpLocation.this.warp.getWarpCategory().hasPermission(player));
        }}.entrySet().stream().filter(Map.Entry::getValue).map(Map.Entry::getKey).collect(Collectors.toList());
        if (!permissions.isEmpty()) { //Ensures the player isn't teleporting to a warp with the permission they are missing.
            MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.no-permission").replace("%reason%", "").replace("%permission%", String.join(", ", permissions)));
            return;
        }
        // The owner and holders of pw.admin.lock pass a locked warp.
        if (this.warp.isWarpLocked() && !player.getUniqueId().equals(this.warp.getUUID()) && !player.hasPermission("pw.admin.lock")) {
            MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.teleport-warp-locked"));
            return;
        }
        if (this.warp.getBanned().contains(player.getUniqueId()) && !player.hasPermission("pw.admin.ban")) {
            MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.banned"));
            return;
        }
        // An empty whitelist lets everyone in; otherwise only the owner, listed players and
        // pw.admin.whitelisted holders pass.
        if (this.warp.getWhitelisted().size() > 0 && !player.getUniqueId().equals(this.warp.getUUID()) && !this.warp.getWhitelisted().contains(player.getUniqueId()) && !player.hasPermission("pw.admin.whitelisted")) {
            MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.not-whitelisted"));
            return;
        }
        // Whether this warp's cooldown applies: it is listed, inverted when reverse is on. An
        // AtomicBoolean is used because the value is changed after creation yet read inside the
        // lambda below.
        AtomicBoolean specificCooldown = new AtomicBoolean(ConfigUtils.getConfig().getStringList("settings.teleport.specific-cooldown-list").contains(this.warp.getWarpName()));
        if (ConfigUtils.getConfig().getBoolean("settings.teleport.reverse")) specificCooldown.set(!specificCooldown.get());
        Cooldown cooldown = CooldownType.WARP_TELEPORT.getCooldown(player);
        // With specific-cooldown off every warp honours the running cooldown; with it on, only
        // warps whose flag is true do. A non-null cooldown means time is still left.
        if ((!ConfigUtils.getConfig().getBoolean("settings.teleport.specific-cooldown") || specificCooldown.get()) && cooldown != null) {
            MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.teleport-cooldown").replace("%cooldown%", cooldown.getTimeLeft()));
            return;
        }
        if (ConfigUtils.getConfig().getBoolean("settings.teleport.same-world") && !this.worldName.equals(player.getWorld().getName())) {
            MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.not-same-world"));
            return;
        }
        WPlayer warpPlayer = this.plugin.getWarpPlayer(player.getUniqueId());
        // The price depends on the WPlayer, so it is computed once here and reused for the prompt
        // and the charge.
        double price = this.warp.getTeleportPrice(warpPlayer);
        int configPrice = ConfigUtils.getConfig().getInt("settings.teleport.confirmation-price");
        // Asks for confirmation only when the player is charged (not the owner with owner-pay
        // off), the price is at least confirmation-price (or that is -1), the price is not -1, the
        // player has not paid, confirmation is on, an economy exists, and this warp is not already
        // confirmed. With confirmation-price 100, a price of 150 prompts and 50 does not.
        if (!(!ConfigUtils.getConfig().getBoolean("settings.teleport.economy.owner-pay") && player.getUniqueId().equals(this.warp.getUUID())) && (price >= configPrice || configPrice == -1) && price != -1 && this.warp.getPaid().stream().noneMatch(paidPlayer -> paidPlayer.getPayer().equals(player.getUniqueId())) && ConfigUtils.getConfig().getBoolean("settings.teleport.confirmation") && VaultHook.economy != null && PlayerStates.confirmations.get(player.getUniqueId()) != this.warp) {
            MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(), "lang.warp-teleport-confirmation").replace("%price%", String.valueOf(price)).replace("%warp%", this.warp.getWarpName()));
            // Recording the warp makes the next call for the same warp skip this prompt; the
            // delayed two-argument remove clears it after confirmation-expire-time seconds (20
            // ticks each), but only if it still points at this warp.
            PlayerStates.confirmations.put(player.getUniqueId(), this.warp);
            Bukkit.getScheduler().runTaskLater(this.plugin.getPlugin(), () -> PlayerStates.confirmations.remove(player.getUniqueId(), this.warp), 20L * ConfigUtils.getConfig().getInt("settings.teleport.confirmation-expire-time"));
            return;
        }
        // The first try at an unsafe warp only warns. When time-expire-unsafe is not -1, the warp
        // is stored so a repeat within that many seconds goes through; with -1 nothing is stored
        // and the player is stopped every time unless they hold pw.warp.safe.
        if (!this.safe && PlayerStates.unsafeConfirmations.get(player.getUniqueId()) != this.warp && !player.hasPermission("pw.warp.safe")) {
            MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.warp-not-safe").replace("%warp%", this.warp.getWarpName()));
            if (ConfigUtils.getConfig().getInt("settings.teleport.time-expire-unsafe") != -1) {
                PlayerStates.unsafeConfirmations.put(player.getUniqueId(), this.warp);
                Bukkit.getScheduler().runTaskLater(this.plugin.getPlugin(), () -> PlayerStates.unsafeConfirmations.remove(player.getUniqueId(), this.warp), 20L * ConfigUtils.getConfig().getInt("settings.teleport.time-expire-unsafe"));
            }
            return;
        }
        // The inventory is closed on the main thread, since this method may be called from the
        // async delay task.
        Bukkit.getScheduler().runTask(this.plugin.getPlugin(), player::closeInventory);
        boolean needPassword = this.warp.getWarpPassword() != null;
        if (ConfigUtils.getConfig().getBoolean("settings.teleport.password.password-owner-bypass") && player.getUniqueId().equals(this.warp.getUUID())) {
            needPassword = false;
        }
        // Marks the player as awaiting a password for this warp; the expiry task is kept in
        // passwordTasks so a later successful teleport can cancel it.
        if (needPassword && PlayerStates.passwordConfirmed.get(player.getUniqueId()) != this.warp && !player.hasPermission("pw.admin.password")) {
            PlayerStates.passwordPending.put(player.getUniqueId(), this.warp);
            MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(), "lang.require-password"));
            PlayerStates.passwordTasks.put(player.getUniqueId(), Bukkit.getScheduler().runTaskLater(this.plugin.getPlugin(), () -> PlayerStates.passwordPending.remove(player.getUniqueId()), 20L * ConfigUtils.getConfig().getInt("settings.teleport.password.password-expire-time")));
            return;
        }
        // The delay is skipped when teleport-wait is -1, the player has pw.warp.delay, or
        // prepareTeleport has already marked this player as bypassing it.
        if (ConfigUtils.getConfig().getInt("settings.teleport.teleport-wait") != -1 && !player.hasPermission("pw.warp.delay") && !PlayerStates.delayBypassed.contains(player.getUniqueId())) {
            //Warp wait time method...
            if (ConfigUtils.getConfig().getBoolean("settings.teleport.specific-wait") && !ConfigUtils.getConfig().getStringList("settings.teleport.specific-wait-list").contains(this.warp.getWarpName())) {
                prepareTeleport(player);
                return;
            }
            // Only one delayed teleport may be pending per player.
            if (PlayerStates.teleportTasks.containsKey(player.getUniqueId())) {
                MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.already-teleporting"));
                return;
            }
            int i = ConfigUtils.getConfig().getInt("settings.teleport.teleport-wait");
            MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(), "lang.teleporting-dont-move").replace("%warp%", this.warp.getWarpName()).replace("%time%", MessageUtils.formatTime(i)));
            // After i seconds (i * 20 ticks) prepareTeleport runs off the main thread; the stored
            // task marks the player as already teleporting until prepareTeleport removes it.
            PlayerStates.teleportTasks.put(player.getUniqueId(), Bukkit.getScheduler().runTaskLaterAsynchronously(this.plugin.getPlugin(), () -> prepareTeleport(player), i * 20L));
            return;
        }
        // From here the teleport goes ahead, so every pending per-player entry is dropped and the
        // password expiry task is cancelled.
        PlayerStates.unsafeConfirmations.remove(player.getUniqueId());
        PlayerStates.delayBypassed.remove(player.getUniqueId());
        PlayerStates.teleportTasks.remove(player.getUniqueId());
        PlayerStates.passwordConfirmed.remove(player.getUniqueId());
        PlayerStates.passwordPending.remove(player.getUniqueId());
        BukkitTask bukkitTask = PlayerStates.passwordTasks.remove(player.getUniqueId());
        if (bukkitTask != null) bukkitTask.cancel();
        PlayerStates.confirmations.remove(player.getUniqueId());

        // takeItems treats a null stack as no item cost.
        ItemStack stack = MessageUtils.createItem(ConfigUtils.getConfig().getConfigurationSection("settings.teleport.economy.items"));
        // Charges are collected here and run only after the teleport event is known not to be
        // cancelled.
        List<Runnable> actions = new ArrayList<>();

        //Now is the real teleport method.
        MessageUtils.supply(() -> VaultHook.economy == null ? 0D : VaultHook.economy.getBalance(player), balance -> {
            // With pay-once on, records the player as "uuid:expiry", where expiry is now plus
            // pay-once-time seconds in milliseconds, or -1 for no end; pay-once-time 3600 gives
            // now + 3,600,000. Paid players skip both the charge and the confirmation prompt.
            Runnable paidCheck = () -> {
                if (ConfigUtils.getConfig().getBoolean("settings.teleport.economy.pay-once")) {
                    int time = ConfigUtils.getConfig().getInt("settings.teleport.economy.pay-once-time");
                    List<WPayer> paidList = new ArrayList<>(this.warp.getPaid());
                    paidList.add(new WarpPayer(player.getUniqueId() + ":" + (time == -1 ? -1L : new Date().getTime() + (time * 1000L)), this.warp));
                    this.warp.setPaid(paidList);
                }
            };
            // Charges apply unless the player is the owner with owner-pay off, has already paid,
            // or holds pw.admin.cost.
            if ((ConfigUtils.getConfig().getBoolean("settings.teleport.economy.owner-pay") || !player.getUniqueId().equals(this.warp.getUUID())) && this.warp.getPaid().stream().noneMatch(paidPlayer -> paidPlayer.getPayer().equals(player.getUniqueId())) && !player.hasPermission("pw.admin.cost")) {
                boolean success = false;
                // A short balance stops before items are looked at; the items must then also be
                // present. The withdrawal is queued to run on the main thread, and the owner is
                // paid only when give-to-owner is on, the owner's name is known, and the payer is
                // not the owner with bypass-give-to-owner-pay on.
                if (VaultHook.economy != null && price > 0) {
                    if (balance < price) {
                        MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.money-not-enough-teleport").replace("%price%", String.valueOf(price)));
                        return;
                    }
                    if (takeItems(player, stack, actions)) return; //Check for items
                    success = true;
                    actions.add(() -> {
                        Bukkit.getScheduler().runTask(this.plugin.getPlugin(), () -> {
                            VaultHook.economy.withdrawPlayer(player, price);
                            if (ConfigUtils.getConfig().getBoolean("settings.teleport.economy.give-to-owner")) {
                                if (this.warp.getWarpPlayer() == null || this.warp.getWarpPlayer().getOfflinePlayer().getName() == null)
                                    return;
                                if (ConfigUtils.getConfig().getBoolean("settings.teleport.economy.bypass-give-to-owner-pay") && player.getUniqueId().equals(this.warp.getWarpPlayer().getUUID()))
                                    return;
                                VaultHook.economy.depositPlayer(this.warp.getWarpPlayer().getName(), price);
                            }
                        });
                        paidCheck.run();
                        MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(), "lang.money-taken").replace("%warp%", this.warp.getWarpName()).replace("%price%", String.valueOf(price)));
                    });
                }
                // When no money is charged (no economy, or a price of 0 or less), only items are
                // checked, and the paid record is still added so pay-once applies.
                if (!success && takeItems(player, stack, actions)) return; // Items are checked here when no money is charged
                if (!success) actions.add(paidCheck);
            }
            // Fired after every check but before any charge, so cancelling it returns with nothing
            // taken.
            PlayerWarpTeleportEvent event = new PlayerWarpTeleportEvent(this.warp, player);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) return;

            // Queued charges run in the order they were added: items first, then money.
            actions.forEach(Runnable::run); //Removing the items & money
            WVisit warpVisit = this.warp.getWarpVisit();
            // The owner's visits never count. protect-boost-visits records each visitor so they
            // count once; the visit-count cooldown limits how often a visit counts, and
            // pw.cooldown.visit holders count without starting it. Each counted visit adds 1 to
            // both totals.
            if (!player.getUniqueId().equals(this.warp.getUUID()) && !warpVisit.getWarpVisited().contains(player.getUniqueId())) {
                if (ConfigUtils.getConfig().getBoolean("settings.teleport.protect-boost-visits")) {
                    warpVisit.getWarpVisited().add(player.getUniqueId());
                    warpVisit.setWarpVisited(warpVisit.getWarpVisited());
                }
                if (CooldownType.VISIT_COUNT.getCooldown(player) == null) {
                    if (!player.hasPermission("pw.cooldown.visit"))
                        CooldownType.VISIT_COUNT.setCooldown(player, ConfigUtils.getConfig().getInt("settings.teleport.visits-cooldown"));
                    warpVisit.setWarpVisits(warpVisit.getWarpVisits() + 1, warpVisit.getPurgedWarpVisits() + 1);
                }
            }
            // The safety check is repeated on each teleport so the flag follows block changes for
            // later attempts; it finishes later, so it does not stop this teleport.
            setLocationSafe();
            if (this.dataManager.getVisitedWarps().isEnabled()) {
                // Newest first; past max, one entry is dropped from the end, so with max 5 and 5
                // entries, adding one gives 6 and then 5. A max of -1 keeps all.
                List visitedWarp = new ArrayList<>(warpPlayer.getVisitedWarps());
                if (!visitedWarp.contains(this.warp)) {
                    visitedWarp.add(0, this.warp);
                    int max = ConfigUtils.getGuiConfig().getInt("visitedwarps.max-warps");
                    if (visitedWarp.size() > max && max != -1) visitedWarp.remove(visitedWarp.size() - 1);
                    warpPlayer.setVisitedWarps(visitedWarp);
                }
            }
            // && binds tighter than ||, so no cooldown is set when specific-cooldown is on and
            // this warp's flag is false, or when the player has pw.cooldown.teleport.
            if (ConfigUtils.getConfig().getBoolean("settings.teleport.specific-cooldown") && !specificCooldown.get() || player.hasPermission("pw.cooldown.teleport")) {
            } else {
                CooldownType.WARP_TELEPORT.setCooldown(player, ConfigUtils.getConfig().getInt("settings.teleport.cooldown"));
            }
            teleportLocation(player, warpPlayer, event);
        });
    }

    /**
     * Returns true when the teleport must stop because the items are missing, after telling the
     * player. Otherwise it returns false and queues the removal, which runs on the main thread
     * when the actions run.
     */
    private boolean takeItems(Player player, ItemStack stack, List<Runnable> actions) {
        if (stack == null) return false;
        ItemStack passStack = ItemUtils.findItems(player.getInventory(), stack.getAmount(), stack);
        if (passStack == null) {
            MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.items-not-enough-teleport"));
            return true;
        }
        actions.add(() -> {
            Bukkit.getScheduler().runTask(this.plugin.getPlugin(), () -> player.getInventory().removeItem(passStack));
            MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(), "lang.items-taken-teleport"));
        });
        return false;
    }

    /**
     * Pre-fills the bypass entries so the re-entered teleportWarp skips the delay, unsafe,
     * password and price prompts but still checks permissions, lock, ban, whitelist, cooldown and
     * world. Access to delayBypassed is synchronized because this runs from the async delay task.
     */
    private void prepareTeleport(Player player) {
        synchronized (PlayerStates.delayBypassed) {
            PlayerStates.delayBypassed.add(player.getUniqueId());
        }
        PlayerStates.unsafeConfirmations.put(player.getUniqueId(), this.warp);
        PlayerStates.passwordConfirmed.put(player.getUniqueId(), this.warp);
        PlayerStates.confirmations.put(player.getUniqueId(), this.warp);
        teleportWarp(player);
        // Clears the pre-set entries when a re-checked condition stopped the teleport.
        synchronized (PlayerStates.delayBypassed) {
            PlayerStates.delayBypassed.remove(player.getUniqueId());
        }
        PlayerStates.unsafeConfirmations.remove(player.getUniqueId());
        PlayerStates.passwordConfirmed.remove(player.getUniqueId());
        PlayerStates.confirmations.remove(player.getUniqueId());
        // Dropping the task entry frees the player to start a new delayed teleport.
        PlayerStates.teleportTasks.remove(player.getUniqueId());
    }

    @Override
    public void teleportLocation(@Nonnull Player player, @Nonnull WPlayer warpPlayer, PlayerWarpTeleportEvent event) {
        // In cross-server mode with a named server, a warp on another server is handed to
        // sendToServer, and none of the messages, commands or owner notice below run here.
        if (WarpManager.crossServer.get() && !this.plugin.getServerManager().serverName.isEmpty() && !this.plugin.getServerManager().serverName.equals(this.warp.getWarpServer())) {
            this.plugin.getServerManager().sendToServer(this.warp, warpPlayer);
            MessageUtils.log("Redirecting player to server " + this.warp.getWarpServer() + " because the current server name is " + this.plugin.getServerManager().serverName);
            return;
        }
        Location location = getLocation();
        if (location == null) {
            MessageUtils.sendMessage(player, "&cThe world " + this.worldName + " does not exist!");
            return;
        }
        // Entity work runs on the main thread.
        Bukkit.getScheduler().runTask(this.plugin.getPlugin(), () -> {
            // Every registered WAddon gets the player and target before the move.
            this.plugin.getExpansionRegistry().getExpansions(WAddon.class).forEach(addon -> addon.force(player, location));
            boolean passengers = ConfigUtils.getConfig().getBoolean("settings.teleport.keep-passenger");
            // Passengers are ejected and the vehicle unseats the player so the player moves alone;
            // after the teleport each is moved to the target and remounted 10 ticks later.
            List<Entity> entities = passengers ? player.getPassengers() : new ArrayList<>();
            if (passengers) player.eject();
            Entity entity = ConfigUtils.getConfig().getBoolean("settings.teleport.keep-vehicles") && player.getVehicle() != null ? player.getVehicle() : null;
            if (entity != null) entity.eject();
            Runnable runnable = () -> { //Run after teleporting, async/sync
                for (Entity entity2 : entities) {
                    entity2.teleport(location);
                    Bukkit.getScheduler().runTaskLater(this.plugin.getPlugin(), () -> player.addPassenger(entity2), 10L);
                }
                if (entity != null) {
                    entity.teleport(location);
                    Bukkit.getScheduler().runTaskLater(this.plugin.getPlugin(), () -> entity.addPassenger(player), 10L);
                }
                // The event is null-checked, so callers may pass none.
                if (event != null) event.postEvent();
            };
            try {
                // The remount, postEvent and effect run only once the async teleport completes;
                // where teleportAsync is not available the call throws and the catch teleports
                // synchronously.
                CompletableFuture<Boolean> futureTeleport = player.teleportAsync(location);
                futureTeleport.thenAccept((result) -> {
                    runnable.run();
                    new TeleportEffect(this.plugin.getPlugin(), player);
                });
                MessageUtils.log("Teleporting async...");
            } catch (Throwable e) { // Fall back to a synchronous teleport
                player.teleport(location);
                runnable.run();
                new TeleportEffect(this.plugin.getPlugin(), player);
                MessageUtils.log("Teleporting sync...");
            }
        });
        // These lines run as soon as the task is scheduled, so the message, commands and owner
        // notice do not wait for the move or its result.
        MessageUtils.log("Successfully teleported the player at the warp: " + this.warp.getWarpName());
        MessageUtils.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(), "lang.teleported").replace("%warp%", this.warp.getWarpName()));
        // Each configured command has %warp% replaced, then placeholders filled for the player,
        // before it runs.
        ConfigUtils.getConfig().getStringList("settings.teleport.commands").forEach(command -> MessageUtils.runCommand(player, new WarpPlaceholders().setPlaceholders(player, command.replace("%warp%", this.warp.getWarpName()))));
        if (this.warp.getUUID() == null) return;
        Player owner = this.warp.getWarpPlayer().getPlayer();
        // The owner is told only when online, not the one teleporting, holding pw.warp.notify, and
        // when the teleporting player lacks pw.admin.notify.
        if (owner == null || owner.equals(player) || !owner.hasPermission("pw.warp.notify") || player.hasPermission("pw.admin.notify"))
            return;
        MessageUtils.sendFormatted(owner, ConfigUtils.getString(ConfigUtils.getLang(), "lang.someone-teleported"), new MessageFormatter(warpPlayer.getOfflinePlayer()).replace("%warp%", this.warp.getWarpName()));
    }
}
