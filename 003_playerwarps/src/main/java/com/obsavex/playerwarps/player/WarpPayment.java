/*
 * Represents one payer's access payment on a player warp, parsed from a stored "uuid" or
 * "uuid:time" string. A time of -1 means the payment never expires. Any other time is an
 * epoch-millisecond deadline, and at that moment an expiry task removes this payment from the
 * warp's paid list.
 */
package com.obsavex.playerwarps.player;

import com.obsavex.playerwarps.api.player.WPayer;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.utils.SchedulerUtil;
import com.obsavex.playerwarps.warp.PlayerWarp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class WarpPayment extends WPayer {

    private final PlayerWarp warp;
    private final UUID payer;
    private final long time;

    private final PlayerWarpsImpl manager = PlayerWarpsImpl.getInstance();

    public WarpPayment(String info, PlayerWarp warp) {
    // info is formatted as uuid or uuid:time
        this.payer = UUID.fromString(info.split(":")[0]);
        // Without a ":time" part the time is -1, which scheduleExpiry treats as permanent.
        this.time = info.split(":").length == 1 ? -1 : Long.parseLong(info.split(":")[1]);
        this.warp = warp;
        this.scheduleExpiry();
    }

    @Override
    public UUID getPayer() {
        return this.payer;
    }

    @Override
    public PlayerWarp getPlayerWarp() {
        return this.warp;
    }
    
    @Override
    public long getTime() {
        return this.time;
    }
    
    /**
     * Negative once the deadline has passed, and a large negative number for a permanent payment
     * with time -1.
     */
    @Override
    public long getTimeLeft() {
        return this.time - new Date().getTime();
    }

    public void scheduleExpiry() {
        if (this.time == -1) return;
        // Skips the removal if the plugin instance has been replaced. Otherwise it writes back a
        // copy of the paid list without this entry.
        SchedulerUtil.runAt(() -> {
            if (!this.manager.equals(PlayerWarpsImpl.getInstance())) return;
            List<WPayer> list = new ArrayList<>(this.warp.getPaid());
            list.remove(this);
            this.warp.setPaid(list);
        }, new Date(this.time));
    }
}
