/*
 * Shows player warps as point markers on BlueMap web maps, inside a toggleable marker set named by
 * the configured layer name. BlueMap may become ready after this addon loads, so every map change
 * goes through getAPI. getAPI runs the work at once if the API is stored, or queues it until
 * BlueMap's enable hook stores the API and runs the queue. Markers are keyed by warp ID plus map
 * name and go only on maps whose world ID equals the warp world's UUID string. Locked warps and
 * warps with a non-empty whitelist get no marker.
 */
package com.obsavex.playerwarps.bluemap;

import com.obsavex.playerwarps.api.expansion.WMapAddon;
import com.obsavex.playerwarps.api.warp.WLocation;
import com.obsavex.playerwarps.api.warp.Warp;

import de.bluecolored.bluemap.api.BlueMapAPI;
import de.bluecolored.bluemap.api.BlueMapMap;
import de.bluecolored.bluemap.api.markers.Marker;
import de.bluecolored.bluemap.api.markers.MarkerSet;
import de.bluecolored.bluemap.api.markers.POIMarker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Bukkit;

public class BlueMapAddon extends WMapAddon {

    private BlueMapAPI blueMapAPI;
    private String marker;
    /**
     * Queue of work waiting for BlueMap; created in onLoad, so getAPI must not be called before
     * onLoad.
     */
    private List<Consumer<BlueMapAPI>> callbacks;

    @Override
    public boolean isEnabled() {
        // Both conditions are needed: the BlueMap plugin must be installed and the config flag
        // must be true.
        return Bukkit.getPluginManager().getPlugin("BlueMap") != null && this.expansionConfig.getBoolean("addons.bluemap.enabled");
    }

    @Override
    public String getName() {
        return "BlueMap Addon";
    }

    @Override
    public void onLoad() {
        this.marker = this.expansionConfig.getString("addons.bluemap.layer-name");
        this.callbacks = new ArrayList<>();

        // BlueMap calls this hook when its API is ready, possibly after onLoad has returned;
        // queued callbacks run here, in the order they were added.
        BlueMapAPI.onEnable(api -> {
            try {
                this.blueMapAPI = api;
                for (BlueMapMap blueMapMap : api.getMaps()) {
                    // put replaces any set already stored under this key, so each map ends up with
                    // one fresh, empty set.
                    blueMapMap.getMarkerSets().put(this.marker, MarkerSet.builder()
                            .label(this.marker)
                            .defaultHidden(this.expansionConfig.getBoolean("addons.bluemap.default-hidden"))
                            .toggleable(true)
                            .build());
                }
                this.callbacks.forEach(x -> x.accept(api));
                // Clearing makes each queued callback run only once.
                this.callbacks.clear();
            } catch (Exception ex) { ex.printStackTrace(); }
        });
    }

    @Override
    public void addMarker(Warp playerWarp) {
        // Hidden warps (locked or whitelisted) never get a marker.
        if (playerWarp.isWarpLocked() || !playerWarp.getWhitelisted().isEmpty()) return;
        WLocation warpLocation = playerWarp.getWarpLocation();
        String world = warpLocation.getBukkitWorld().getUID().toString();
        this.getAPI(api -> {
            api.getMaps().stream().filter(x -> x.getWorld().getId().equals(world))
                    .forEach(map -> {
                        try {
                            MarkerSet markerSet = map.getMarkerSets().get(this.marker);
                            // Maps without the layer's set are skipped rather than given a new
                            // set.
                            if (markerSet == null) return;
                            // The key joins warp ID and map name, e.g. warp 12 on map "world"
                            // gives "12-world", so one warp has a separate marker on each matching
                            // map.
                            markerSet.getMarkers().put(playerWarp.getID() + "-" + map.getName(), POIMarker.builder()
                                    .label(playerWarp.getWarpName())
                                    .position(warpLocation.getX(), warpLocation.getY(), warpLocation.getZ())
                                    .build());
                            // Runs updateMarker, which finds the marker just put and sets its
                            // label again.
                            this.updateMarker(playerWarp);
                        } catch (Exception ex) { ex.printStackTrace(); }
                    });
        });
    }

    @Override
    public void removeMarker(Warp playerWarp) {
        WLocation warpLocation = playerWarp.getWarpLocation();
        String world = warpLocation.getBukkitWorld().getUID().toString();
        this.getAPI(api -> {
            api.getMaps().stream().filter(x -> x.getWorld().getId().equals(world))
                    .forEach(map -> {
                        try {
                            MarkerSet markerSet = map.getMarkerSets().get(this.marker);
                            if (markerSet == null) return;
                            // An explicit iterator lets entries be removed during the loop without
                            // a ConcurrentModificationException.
                            Iterator<Map.Entry<String, Marker>> itr = markerSet.getMarkers().entrySet().iterator();
                            while (itr.hasNext()) {
                                Map.Entry<String, Marker> entry = itr.next();
                                if (!entry.getKey().equals(playerWarp.getID() + "-" + map.getName())) continue;
                                itr.remove();
                            }
                        } catch (Exception ex) { ex.printStackTrace(); }
                    });
        });
    }

    @Override
    public void updateMarker(Warp playerWarp) {
        WLocation warpLocation = playerWarp.getWarpLocation();
        String world = warpLocation.getBukkitWorld().getUID().toString();
        this.getAPI(api -> {
            api.getMaps().stream().filter(x -> x.getWorld().getId().equals(world))
                    .forEach(map -> {
                        try {
                            MarkerSet markerSet = map.getMarkerSets().get(this.marker);
                            if (markerSet == null) return;
                            boolean found = false;
                            for (Map.Entry<String, Marker> marker : markerSet.getMarkers().entrySet()) {
                                if (!marker.getKey().equals(playerWarp.getID() + "-" + map.getName())) continue;
                                found = true;
                                // A warp that became locked or whitelisted loses its marker
                                // instead of being relabelled; return ends the work for this map
                                // only.
                                if (playerWarp.isWarpLocked() || !playerWarp.getWhitelisted().isEmpty()) {
                                    this.removeMarker(playerWarp);
                                    return;
                                }
                                marker.getValue().setLabel(playerWarp.getWarpName());
                            }
                            // A missing marker is created; addMarker still skips hidden warps.
                            if (!found) this.addMarker(playerWarp);
                        } catch (Exception ex) { ex.printStackTrace(); }
                    });
        });
    }

    @Override
    public void addNewWarps() {
        this.getAPI(api -> {
            // Adds markers for the warps that the inherited api returns, then clears the inherited
            // newSetup flag.
            this.api.getPlayerWarps(true).forEach(this::addMarker);
            newSetup = false;
        });
    }

    // Runs the callback now, or queues it until BlueMap has been enabled.
    public void getAPI(Consumer<BlueMapAPI> callback) {
        // A null field means BlueMap's enable hook has not run yet.
        if (this.blueMapAPI == null) {
            this.callbacks.add(callback);
            return;
        }
        callback.accept(this.blueMapAPI);
    }
}
