/*
 * Connects the warp plugin to the Residence land plugin. isAuthorized decides whether a player may
 * set a warp where they stand: they must be in land they own, or in land with a subzone they own,
 * and must hold the tp flag there. The tp check calls Residence permission methods through
 * reflection, and those Method handles are cached in fields shared by every later call. Two event
 * listeners make a warp when a residence is created and remove the player's warps that lie in a
 * residence when it is deleted.
 */
package com.obsavex.playerwarps.residence;

import com.bekvon.bukkit.residence.Residence;
import com.bekvon.bukkit.residence.containers.Flags;
import com.bekvon.bukkit.residence.containers.ResidencePlayer;
import com.bekvon.bukkit.residence.event.ResidenceCreationEvent;
import com.bekvon.bukkit.residence.event.ResidenceDeleteEvent;
import com.bekvon.bukkit.residence.permissions.PermissionGroup;
import com.bekvon.bukkit.residence.protection.ClaimedResidence;
import com.bekvon.bukkit.residence.protection.FlagPermissions;
import com.bekvon.bukkit.residence.protection.ResidencePermissions;
import com.obsavex.playerwarps.api.expansion.WAddon;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpType;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

public class ResidenceAddon extends WAddon {

    /**
     * Reflective handles to Residence permission methods, filled together on the first
     * hasPermissions call and reused afterwards.
     */
    private Method getPlayerFlags;
    private Method groupCheck;
    private Method has;

    @Override
    public boolean isEnabled() {
        // The addon runs only when the Residence plugin is loaded and the config flag is true.
        return Bukkit.getPluginManager().getPlugin("Residence") != null && this.expansionConfig.getBoolean("addons.residence.enabled");
    }

    @Override
    public String getName() {
        return "Residence Addon";
    }

    @Override
    public void onLoad() {
        Bukkit.getServer().getPluginManager().registerEvents(this, this.plugin);
        // Name template for auto-created warps; onResidenceCreate replaces %player% in it.
        this.warpNameReplacement = this.expansionConfig.getString("addons.residence.warp-name-creation");
    }

    @Override
    public Runnable isAuthorized(final Player player) {
        // A null result means the player is allowed; a non-null Runnable sends the denial message
        // when the caller runs it.
        ClaimedResidence residence = Residence.getInstance().getResidenceManager().getByLoc(player.getLocation());
        if (residence == null) {
            // Outside any residence, the player is refused only when only-land is set; otherwise
            // null allows the warp.
            return this.expansionConfig.getBoolean("addons.residence.only-land") ? () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.residence.lang.not-in-land")) : null;
        }
        // Owners are compared by player name, so the owner of any subzone also passes this check.
        if (!residence.getOwner().equals(player.getName()) && residence.getSubzones().stream().noneMatch(x -> x.getOwner().equals(player.getName())))
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.residence.lang.dont-own-land"));
        try {
            if (this.hasPermissions(player, Flags.tp, true, residence.getPermissions())) return null;
            return () -> this.api.sendMessage(player, this.expansionConfig.getString("addons.residence.lang.not-allowed-to-tp"));
        } catch (final Throwable ex) {
            ex.printStackTrace();
            return () -> this.api.sendMessage(player, "&cAn error has occurred, please check console.");
        }
    }

    // Resolves Residence's non-public permission checks via reflection once, then reuses them
    private boolean hasPermissions(final Player player, final Flags flag, final boolean def, final ResidencePermissions permissions) throws Exception {
        // All three handles are looked up from the superclass of the first permissions object
        // passed in; has is found with getMethod, so it may be inherited or public.
        if (this.groupCheck == null && this.getPlayerFlags == null && this.has == null) {
            this.groupCheck = permissions.getClass()
                    .getSuperclass()
                    .getDeclaredMethod("groupCheck", String.class, String.class, boolean.class);
            this.groupCheck.setAccessible(true);
            this.getPlayerFlags = permissions.getClass()
                    .getSuperclass()
                    .getDeclaredMethod("getPlayerFlags", Player.class, boolean.class);
            this.getPlayerFlags.setAccessible(true);
            this.has = permissions.getClass()
                    .getSuperclass()
                    .getMethod("has", Flags.class, boolean.class, boolean.class);
            this.has.setAccessible(true);
        }
        final ResidencePlayer resPlayer = Residence.getInstance()
                .getPlayerManager()
                .getResidencePlayer(player);
        final PermissionGroup group = resPlayer.getGroup();
        // The answer is layered: has gives the residence value, the group setting may replace it,
        // and the player's own flag overrides both.
        return this.playerCheck(player, flag.toString(), permissions, this.groupCheck(group, permissions, flag.toString(), (Boolean) this.has.invoke(permissions, flag, def, true)));
    }

    private boolean groupCheck(final PermissionGroup group, final FlagPermissions permissions, final String flag, final boolean def)
            throws Exception {
        // With no group, the incoming default passes through unchanged.
        return group == null ? def : (Boolean) this.groupCheck.invoke(permissions, group.getGroupName(), flag, def);
    }

    private boolean playerCheck(final Player player, final String flag, final FlagPermissions flagPermissions, final boolean def)
            throws Exception {
        // An explicit player entry wins. Otherwise the lookup climbs the parent chain. For
        // example, if tp is unset on a subzone but false for the player on its parent, the result
        // is false. At the root, def is returned.
        final Map<String, Boolean> pmap = (Map) this.getPlayerFlags.invoke(flagPermissions, player, false);
        if (pmap != null && pmap.containsKey(flag))
            return pmap.get(flag);

        if (flagPermissions.getParent() != null)
            return this.playerCheck(player, flag, flagPermissions.getParent(), def);
        return def;
    }

    @EventHandler
    public void onResidenceCreate(final ResidenceCreationEvent e) {
        if (!this.expansionConfig.getBoolean("addons.residence.create")) return;
        WPlayer warpPlayer = this.api.getWarpPlayer(e.getPlayer().getUniqueId());
        // The warp is placed at the high corner of the residence's first area and created as a
        // NORMAL warp.
        this.api.createPlayerWarp(this.warpNameReplacement.replace("%player%", warpPlayer.getName()),
                this.api.createWarpLocation(Arrays.asList(e.getResidence().getAreaArray()).iterator().next().getHighLocation()),
                warpPlayer, WarpType.NORMAL, warpPlayer.getPlayer(), null);
    }

    @EventHandler
    public void onResidenceDelete(final ResidenceDeleteEvent e) {
        if (!this.expansionConfig.getBoolean("addons.residence.delete")) return;
        for (Warp playerWarp : this.api.getWarpPlayer(e.getPlayer().getUniqueId()).getWarps(true)) {
            Location loc = playerWarp.getWarpLocation().getLocation();
            // Warps whose location resolves to null are skipped instead of being looked up.
            if(loc == null) continue;
            ClaimedResidence residence = Residence.getInstance().getResidenceManager().getByLoc(loc);
            if(residence == null) continue;
            // Only warps that fall inside the deleted residence itself are removed, not warps in
            // other residences the player owns.
            if(e.getResidence().equals(residence)) {
                playerWarp.removeWarp(false, Bukkit.getConsoleSender());
            }
        }
    }
}
