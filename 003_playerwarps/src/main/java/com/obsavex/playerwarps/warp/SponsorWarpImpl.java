/*
 * Represents one sponsorship held by a warp, rebuilt from a stored string
 * id,endMillis[,lastRepeatMillis]. Construction schedules two timed tasks. One fires at the end
 * time, runs the sponsor's available-commands as console and clears the warp's sponsorship. The
 * other is a self-rescheduling chain that runs repeat.commands every repeat.time seconds and saves
 * the last run time to the sponsor column. Both tasks do nothing once the PlayerWarpsImpl instance
 * has changed or the warp no longer points at this object. assignAutomatic moves the sponsorship
 * to a random eligible warp.
 */
package com.obsavex.playerwarps.warp;

import com.obsavex.playerwarps.api.warp.WSponsor;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.placeholder.PlaceholderBuilder;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.utils.SchedulerUtil;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SponsorWarpImpl extends WSponsor {
	
	private final String sponsorId;
	private final Warp warp;
	private final long currentTime;
	private long lastRunnableTime;
	private final PlayerWarpsImpl manager = PlayerWarpsImpl.getInstance();

	public SponsorWarpImpl(String id, Warp warp) {
		// Example: "vip,90000,30000" gives sponsorId vip and end time 90000. It also gives a last
		// repeat of 30000 when a repeat interval is configured. With only two parts the last
		// repeat is -1.
		this.sponsorId = id.split(",")[0];
		this.currentTime = warp == null || this.sponsorId.length() == 0 ? -1L : Long.parseLong(id.split(",")[1]);
		long otherTime = id.split(",").length <= 2 ? -1L : Long.parseLong(id.split(",")[2]);
		// getRepeatingTime returns -1000 when repeat.time is absent, because -1 * 1000 = -1000. So
		// only a configured value of 0 or more keeps the stored last-run time; otherwise -1
		// disables the repeat chain.
		this.lastRunnableTime = warp != null && this.getRepeatingTime() > -1000L ? otherTime : -1L;
		this.warp = warp;
		this.scheduleRunnable();
		// A warp-less sponsorship schedules nothing; scheduleRunnable also returns early for it.
		if (warp == null) return;

		this.scheduleRepeatingTime();
	}

	@Override
	public String getID() {
		return this.sponsorId;
	}
	
	@Override
	public Warp getPlayerWarp() {
		return this.warp;
	}
	
	@Override
	public long getTime() {
		return this.currentTime;
	}

	@Override
	public long getTimeLeft() {
		// Becomes zero or negative once the end time has passed, which the repeat task checks.
		long currentTime = new Date().getTime();
		return this.currentTime - currentTime;
	}

	@Override
	public boolean isAutomatic() {
		String str = ConfigUtils.getString(ConfigUtils.getCategoryConfig(), "category.sponsor-items." + this.sponsorId + ".auto");
		// Only the text before the first colon is the on/off flag. The rest holds the filters
		// assignAutomatic reads, e.g. true:online=true.
		return Boolean.parseBoolean(str.split(":")[0]);
	}

	@Override
	public long getRepeatingTime() {
		return ConfigUtils.getCategoryConfig().getLong("category.sponsor-items." + this.sponsorId + ".repeat.time", -1L) * 1000L;
	}

	private void scheduleRunnable() {
		if (this.warp == null) return;
		Date date = new Date(this.currentTime);
		SchedulerUtil.runAt(() -> {
			// Skips the run when the PlayerWarpsImpl instance was replaced after scheduling, or when
			// the warp no longer holds this sponsorship (an admin removed it).
			if (!this.manager.equals(PlayerWarpsImpl.getInstance()) || this.warp.getSponsorWarp() != this) return;
			ConfigUtils.getCategoryConfig().getStringList("category.sponsor-items." + this.sponsorId + ".available-commands").forEach(c -> {
				MessageSender.runCommand(null, c, (b) -> {
					return new PlaceholderBuilder().parse((CommandSender) null, b.replace("%warp_display%", this.warp.getWarpDisplayName())
							.replace("%warp%", this.warp.getWarpName()));
				});
			});

			// Clearing the sponsorship makes the identity check in any pending repeat run fail.
			// Setting -1 also ends the chain at its next check.
			this.warp.setSponsorWarp(null, -1L);
			this.lastRunnableTime = -1;
		}, date);
	}

	private void scheduleRepeatingTime() {
		if (this.lastRunnableTime == -1) return;
		// Example: last run 30000 with repeat.time 60 fires at 30000 + 60000 = 90000.
		Date date = new Date(this.lastRunnableTime + this.getRepeatingTime());
		SchedulerUtil.runAt(() -> {
			if (!this.manager.equals(PlayerWarpsImpl.getInstance()))
				return;
			if (this.warp == null) return;
			// Repeats stop once the sponsorship is reassigned or its end time has passed.
			if (this.warp.getSponsorWarp() != this || this.getTimeLeft() <= 0) return;

			ConfigUtils.getCategoryConfig().getStringList("category.sponsor-items." + this.sponsorId + ".repeat.commands").forEach(c -> {
				MessageSender.runCommand(null, c, (b) -> {
					return new PlaceholderBuilder().parse((CommandSender) null, b.replace("%warp_display%", this.warp.getWarpDisplayName())
							.replace("%warp%", this.warp.getWarpName()));
				});
			});

			// If the expiry task has set -1, the chain ends here without a database write.
			if (this.lastRunnableTime == -1) return;

			this.lastRunnableTime = System.currentTimeMillis();

			try (PreparedStatement statement = this.manager.getConnection()
						.prepareStatement("UPDATE playerwarps_warps SET sponsor = ? WHERE id = ?")) {
				// Storing the full id,end,lastRun string lets the constructor rebuild the same
				// schedule after a restart.
				statement.setString(1, this.sponsorId + "," + this.currentTime + "," + this.lastRunnableTime);
				statement.setLong(2, this.warp.getID());
				statement.executeUpdate();
			} catch (Exception e) {
				// A NullPointerException is dropped silently; other failures are printed, and in
				// both cases the chain is still rescheduled below.
				if (e instanceof NullPointerException) return;
				e.printStackTrace();
			}

			this.scheduleRepeatingTime();
		}, date);
	}

	public void assignAutomatic() {
		if (!this.isAutomatic()) return;
		// Copied into a new list so that removeIf changes only the copy.
		List<Warp> candidates = new ArrayList<>(this.manager.getPlayerWarps(false));
		if (this.manager.getSponsorWarp(this.sponsorId) != null) return; //sponsored warp already, not running automatic sponsor set
		// With online=true, warps whose owner is offline are removed. Warps with no WPlayer, and
		// filters other than online, keep the warp.
		candidates.removeIf(warp -> {
			String str = ConfigUtils.getString(ConfigUtils.getCategoryConfig(), "category.sponsor-items." + this.sponsorId + ".auto");
			for (String s : str.split(":")) {
				String[] split = s.split("=");
				if (split.length != 2) continue;
				switch (split[0].toLowerCase()) {
					case "online":
						if (warp.getWarpPlayer() == null) return false;
						Player player = warp.getWarpPlayer().getPlayer();
						return Boolean.parseBoolean(split[1]) && player == null;
				}
			}

			return false;
		});

		Warp warp = null;
		// Needs a candidate other than the current one. A single candidate is assigned only when it
		// is not the current warp.
		if (candidates.size() > 1 || (candidates.size() == 1 && !candidates.get(0).equals(this.warp))) {
			// Random picks repeat until one differs from the current warp; the check above ensures
			// such a candidate exists.
			do { warp = candidates.get(new Random().nextInt(candidates.size())); // randomly pick a warp
			} while (warp.equals(this.warp));
		}
		if (warp == null) return;

		// The end time is now plus time seconds: for example, time 3600 adds 3,600,000 ms.
		warp.setSponsorWarp(this.sponsorId, new Date().getTime() + ConfigUtils.getCategoryConfig()
				.getInt("category.sponsor-items." + this.sponsorId + ".time") * 1000L);
	}
	
}
