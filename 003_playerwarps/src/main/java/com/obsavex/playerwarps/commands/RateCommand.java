/*
 * Records a player's numeric rating, with an optional description, for a named warp and then hands
 * out configured rewards. execute runs a fixed series of checks, each of which sends a language
 * message and stops, before storing the rating. distributeRewards then runs twice, once for the
 * warp owner and once for the rater, comparing weighted rating tallies against reward sections in
 * config and saving which rewards were earned. Tab completion offers warp names for the second
 * word.
 */
package com.obsavex.playerwarps.commands;

import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WRate;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.cooldown.Cooldown;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.CommandType;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.gui.menu.RateMenu;
import com.obsavex.playerwarps.placeholder.PlaceholderBuilder;
import com.obsavex.playerwarps.player.DatabasePlayer;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.utils.NumberUtils;
import com.obsavex.playerwarps.utils.color.ColorUtils;
import com.obsavex.playerwarps.utils.cooldown.CooldownManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class RateCommand extends SubCommand {

    private final PlayerWarpsImpl plugin = PlayerWarpsImpl.getInstance();

    public RateCommand() {
        super(ConfigUtils.getString(CommandConfig.getConfig(), "rate-command-name"));
        setAliases(CommandConfig.getConfig().getStringList("rate-command-aliases").toArray(new String[0]));
        setPermissions(new String[]{"pw.rate"});
        setType(CommandType.PLAYER_ONLY);
        setEnabled(CommandConfig.getConfig().getBoolean("rate-command"));
        setOptions(CommandConfig.getOptions());
        setSyntax(ConfigUtils.getString(CommandConfig.getConfig(), "rate-command-syntax"));
    }

    @Override
    public void execute(final CommandContext commandContext) {
        // The cast relies on the PLAYER_ONLY type set in the constructor.
        final Player player = (Player) commandContext.getSender();
        final String[] args = commandContext.getArgs();
        // Descriptions are only taken while the rate menu is enabled; otherwise extra words are
        // ignored.
        final boolean setDescription = plugin.getGuiHandler().getMenu(RateMenu.class).isEnabled();

        // Needs at least the subcommand, a warp name and a rating.
        if (args.length < 3) {
            sendSyntax(commandContext);
            return;
        }

        final Warp warp = plugin.getPlayerWarp(args[1]);

        if (warp == null) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.errors.warp-dont-exist"));
            return;
        }

        // With rate-once on, a player who already has an entry on this warp cannot rate it again.
        if (warp.getWarpRate().getRates().containsKey(player.getUniqueId()) && ConfigUtils.getConfig().getBoolean("settings.rate.rate-once")) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.errors.already-rated"));
            return;
        }

        // Non-numbers, which fall back to -1, fail this test along with 0 and negatives.
        if (NumberUtils.parseInt(args[2], -1) <= 0) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.errors.not-a-number"));
            return;
        }

        int rate = Integer.parseInt(args[2]);

        // Valid ratings therefore run from 1 to max-rates inclusive.
        if (rate > ConfigUtils.getConfig().getInt("settings.rate.max-rates")) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.errors.rate-too-big"));
            return;
        }

        // Rating one's own warp is blocked only when the warp has an owner and owner-rate is off.
        if (warp.getWarpPlayer() != null && warp.getUUID().equals(player.getUniqueId()) && !ConfigUtils.getConfig().getBoolean("settings.rate.owner-rate")) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.errors.rate-own-warp"));
            return;
        }

        // The ban and whitelist checks can each be bypassed with their admin permission; an empty
        // whitelist lets everyone rate.
        if (warp.getBanned().contains(player.getUniqueId()) && !player.hasPermission("pw.admin.ban")) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.errors.banned"));
            return;
        }

        if (warp.getWhitelisted().size() > 0 && !warp.getWhitelisted().contains(player.getUniqueId())) {
            if (!player.hasPermission("pw.admin.whitelist")) {
                MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.errors.not-whitelisted"));
                return;
            }
        }

        // The configured placeholder condition must pass unless the rater has pw.admin.rate.
        if (!new PlaceholderBuilder().checkCondition(ConfigUtils.getConfig().getConfigurationSection("settings.rate.placeholder-condition"), player) && !player.hasPermission("pw.admin.rate")) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.errors.rate-condition"));
            return;
        }

        // Any active cooldown blocks rating; it is set at the end of a successful rate.
        Cooldown.CooldownEntry cooldown = CooldownManager.getCooldown(player);
        if (cooldown != null) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.errors.rate-cooldown").replace("%cooldown%", cooldown.getTimeLeft()));
            return;
        }

        // Everything after the third word is the description, e.g. rate spawn 5 nice place skips
        // 4+5+1+3 characters to leave nice place. It is colorized before the length checks, so the
        // limits apply to the colorized text.
        String description = setDescription && args.length > 3 ? ColorUtils.colorize(String.join(" ", args).substring(args[0].length() + args[1].length() + args[2].length() + 3)) : null;

        int maxLength = ConfigUtils.getConfig().getInt("settings.rate.max-rate-desc-chars");
        if (description != null && description.length() > maxLength) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.errors.rate-too-long-set")
                    .replace("%max%", MessageSender.formatNumber(maxLength)));
            return;
        }

        int minLength = ConfigUtils.getConfig().getInt("settings.rate.min-rate-desc-chars");
        if (description != null && description.length() < minLength) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.errors.rate-too-short-set")
                    .replace("%min%", MessageSender.formatNumber(minLength)));
            return;
        }

        // A typed \n becomes a real line break only after the length checks.
        description = description == null ? null : description.replace("\\n", "\n");
        if (!player.hasPermission("pw.rate.color")) description = description == null ? null : ChatColor.stripColor(description);
        if (!player.hasPermission("pw.desc.papi")) {
            description = new PlaceholderBuilder().stripPlaceholders(description);
        }

        // Uses lang.rate-set-desc when a description is present and lang.rate-set otherwise; this
        // message is sent before the rating is stored.
        MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLang(player), "lang.rate-set" + (description != null ? "-desc" : ""))
                .replace("%description%", description == null ? "N/A" : description)
                .replace("%warp_display%", warp.getWarpDisplayName())
                .replace("%warp%", warp.getWarpName())
                .replace("%rate%", String.valueOf(rate)));

        warp.getWarpRate().setWarpRate(player.getUniqueId(), rate, description);
        // Owner rewards first, then rater rewards, each with its own config section and earned
        // list.
        distributeRewards(warp, null);
        distributeRewards(null, plugin.getWarpPlayer(player.getUniqueId()));

        // The cooldown length comes from settings.rate.rate-cooldown; pw.cooldown.rate skips it.
        if (!player.hasPermission("pw.cooldown.rate")) {
            CooldownManager.setCooldown(player, ConfigUtils.getConfig().getInt("settings.rate.rate-cooldown"));
        }

        // Ownerless warps get no notification.
        if (warp.getWarpPlayer() == null) return;

        ((DatabasePlayer) warp.getWarpPlayer()).updateMessage(
                ConfigUtils.getString(ConfigUtils.getLang(warp.getUUID()), "lang.rate-notify"),
                new PlaceholderBuilder((OfflinePlayer) player)
                        .add("%warp_display%", warp.getWarpDisplayName())
                        .add("%warp%", warp.getWarpName())
                        .add("%rate%", String.valueOf(rate))
                        .add("%description%", description),
                true
        );
    }

    // a null player rewards the warp owner, a null warp rewards the rater
    private void distributeRewards(final Warp warp, final WPlayer player) {
        // A missing section means no rewards of that kind are configured.
        final ConfigurationSection section = player == null ? ConfigUtils.getConfig().getConfigurationSection("settings.rate.rate-rewards-owner") : ConfigUtils.getConfig().getConfigurationSection("settings.rate.rate-rewards-rater");
        if (section == null) return;
        // Maps each rating value to that value times how often it occurs, e.g. ratings 5, 5 and 3
        // give {5=10, 3=3}; the totals below are weighted sums, not counts.
        final Map<Integer, Integer> rates = new HashMap<>();

        if (player != null) {
            // For the rater, their ratings on every warp count.
            for (final Warp playerWarp : plugin.getPlayerWarps(true)) {
                final WRate.RateEntry rateEntry = playerWarp.getWarpRate().getRates().get(player.getUUID());
                if (rateEntry == null) continue;
                int rate = rateEntry.getRate();
                rates.put(rate, rates.getOrDefault(rate, 0) + rate);
            }
        }

        if (warp != null) {
            // For the owner, all ratings on this warp count.
            for (final WRate.RateEntry rateEntry : warp.getWarpRate().getRates().values()) {
                int rate = rateEntry.getRate();
                rates.put(rate, rates.getOrDefault(rate, 0) + rate);
            }
        }
        MessageSender.debug("Rates: " + rates);

        // Reads the earned list from the warp for owner rewards or from the rater otherwise; it is
        // read again at the end for comparison.
        final Supplier<List<String>> alrUsedGet = () -> warp != null ? warp.getWarpRate().getEarnedRateRewards() : player.getEarnedRateRewards();

        // Changed as a copy so that a difference from the stored list can be detected.
        final List<String> alrUsed = new ArrayList<>(alrUsedGet.get());

        // Commands run with no player context for owner rewards; %player% becomes the rater, the
        // owner, or the n/a.no-user text for an ownerless warp.
        final Consumer<ConfigurationSection> doCommands = sec -> sec.getStringList("commands")
                .forEach(command -> MessageSender.runCommand(player == null ? null : player.getPlayer(), command, (cmd) -> {
                    if (warp != null) cmd = cmd.replace("%warp%", warp.getWarpName()).replace("%warp_display%", warp.getWarpDisplayName());
                    return cmd.replace("%player%", player != null ? player.getName() : (warp.getWarpPlayer() == null ? ConfigUtils.getString(ConfigUtils.getDefaultLang(), "n/a.no-user") : warp.getWarpPlayer().getName()));
                }));

        for (String path : section.getKeys(false)) {
            ConfigurationSection sec = section.getConfigurationSection(path);
            // Rewards already recorded as earned are never reconsidered.
            if (sec == null || alrUsed.contains(path)) continue;
            int ratingTotal = 0;

            for (String allowedRate : sec.getStringList("allowed-ratings")) {
                // Each allowed-ratings entry must be an integer string; another value throws
                // NumberFormatException.
                Integer rate = rates.get(Integer.parseInt(allowedRate));
                if (rate == null) continue;
                ratingTotal += rate;

                MessageSender.debug("Added " + rate + " to total amount because of rating " + allowedRate);
                MessageSender.debug("Total amount: " + ratingTotal);
            }
            // With maximum-amount set the reward repeats: its commands run on every call while the
            // total is below the maximum, and once the total reaches it the reward is recorded
            // without running, e.g. maximum 10 with ratings 5 and 4 both allowed (total 9) still
            // runs it.
            if (sec.getInt("maximum-amount") > 0) {
                if (ratingTotal < sec.getInt("maximum-amount")) {
                    doCommands.accept(sec);
                    continue;
                }
                alrUsed.add(path);
                continue;
            }
            // Otherwise the reward fires once, when the total first reaches required-amount, e.g.
            // allowed 4 and 5, required 10 and two ratings of 5 give 10, so it runs and is
            // recorded.
            if (ratingTotal < sec.getInt("required-amount")) {
                MessageSender.debug("Not enough ratings for reward " + path);
                MessageSender.debug("Total amount: " + ratingTotal);
                MessageSender.debug("Required amount: " + sec.getInt("required-amount"));
                continue;
            }
            alrUsed.add(path);
            doCommands.accept(sec);
        }

        // Saves only when a reward was newly recorded; the comparison is order-sensitive, but new
        // paths are only appended.
        if (alrUsedGet.get().equals(alrUsed)) return;
        if (warp != null) warp.getWarpRate().setEarnedRateRewards(alrUsed);
        if (player != null) player.setEarnedRateRewards(alrUsed);
    }

    @Override
    public List<String> tabComplete(final CommandContext commandContext) {
        final List<String> list = new ArrayList<>();
        // Only the warp-name position is completed.
        if (commandContext.getArgs().length != 2) return list;
        final Player player = (Player) commandContext.getSender();
        // When owner-rate is off, the sender's own warps are left out.
        return plugin.getPlayerWarps(true).stream()
                .filter(warp -> ConfigUtils.getConfig().getBoolean("settings.rate.owner-rate") || !plugin.getWarpPlayer(player.getUniqueId()).equals(warp.getWarpPlayer()))
                .map(Warp::getWarpName)
                .collect(Collectors.toList());
    }
}
