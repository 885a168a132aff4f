/*
 * Lists warps as clickable chat pages, either every warp on the server or only those of one named
 * player. execute turns the arguments into a zero-based page index and a warp list. sendPage
 * checks the bounds and slices out the page. buildPageComponent splits the configured list message
 * around %list% and inserts one clickable entry per warp. buildNavigation turns the text on either
 * side into previous and next buttons that rerun this command for the neighbouring page, and if
 * building the rich message throws, a plain text version of the same page is sent instead.
 */
package com.obsavex.playerwarps.commands;

import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.warp.WarpIconImpl;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class ListCommand extends SubCommand {

    private final PlayerWarpsImpl warpManager;
    /**
     * Warps per page, read once here, so a settings change applies only to instances built
     * afterwards.
     */
    private final int pageLength;

    /**
     * The name, aliases and enabled flag come from the command config, while the permission
     * pw.list is fixed.
     */
    public ListCommand() {
        super(ConfigUtils.getMessage(CommandConfig.getConfig(), "list-command-name"));
        this.warpManager = PlayerWarpsImpl.getInstance();
        this.pageLength = ConfigUtils.getSettings().getInt("settings.list.page-length");
        setAliases(CommandConfig.getConfig().getStringList("list-command-aliases").toArray(new String[0]));
        setPermissions(new String[] {"pw.list"});
        setEnabled(CommandConfig.getConfig().getBoolean("list-command"));
        setParentCommand(CommandConfig.getMainCommand());
    }

    @Override
    public void execute(CommandContext context) {
        CommandSender sender = context.getSender();
        String[] args = context.getArgs();

        // With no argument after the subcommand word, the first page of all server warps is shown.
        if (args.length == 1) {
            sendPage(sender, 0, warpManager.getPlayerWarps(false), null);
            return;
        }

        // -1 marks a first argument that is not a number. Because the typed page is reduced by
        // one, an argument of 0 also ends at -1 and takes the player-name path below.
        int warpPage = -1;
        try {
            warpPage = Integer.parseInt(args[1]) - 1;
        } catch (Throwable throwable) {
            // do nothing, this will likely be a player name
        }
        boolean notNumber = args.length >= 2 && warpPage == -1;
        // A lone numeric argument is a page of all warps, e.g. list 3 gives index 2. With a third
        // argument, the first is always read as a player name, even when it is numeric.
        if (args.length == 2 && !notNumber) {
            sendPage(sender, warpPage, warpManager.getPlayerWarps(false), null);
            return;
        }
        OfflinePlayer otherPlayer = Bukkit.getOfflinePlayer(args[1]);
        // A name that has never joined and is not online is rejected before any warp lookup.
        if (!otherPlayer.hasPlayedBefore() && !otherPlayer.isOnline()) {
            MessageSender.sendMessage(sender, ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.errors.no-player-joined"));
            return;
        }
        int offset = 0;
        try {
            // The optional third argument is that player's one-based page. A non-numeric value
            // stops with an error rather than defaulting to the first page.
            offset = args.length == 2 ? 0 : Integer.parseInt(args[2]) - 1;
        } catch (Throwable ex) {
            MessageSender.sendMessage(sender, ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.errors.not-a-number"));
            return;
        }
        WPlayer player = warpManager.getWarpPlayer(otherPlayer.getUniqueId());
        sendPage(sender, offset, player.getWarps(false), player);
    }

    /**
     * Sends a page of the list of warps.
     *
     * @param sender The sender of the command.
     * @param page The page to send.
     * @param warps The warps to display.
     * @param player The player we are sending as other player if null we're getting all
     *               the warps on the server.
     */
    private void sendPage(CommandSender sender, int page, List<Warp> warps, WPlayer player) {
        // Without this check an empty list would yield zero pages and the no-page error instead of
        // the list-none message.
        if (warps.isEmpty()) {
            MessageSender.sendMessage(sender, ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.list-none"));
            return;
        }
        // Rounds up so that a partial last page counts: 23 warps with a page length of 10 give 3
        // pages, and index 2 then covers entries 20 to 22.
        int pages = (int) Math.ceil((float) warps.size() / pageLength);
        if (page + 1 > pages || page < 0) {
            MessageSender.sendMessage(sender, ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.errors.no-page"));
            return;
        }
        // Start index of the page; the end is capped at the list size, so the last page may be
        // shorter.
        int ceil = page * pageLength;
        List<Warp> warpList = warps.subList(ceil, Math.min(ceil + pageLength, warps.size()));
        try {
            ComponentBuilder builder = buildPageComponent(sender, warpList, page, pages, player);
            // Don't send the page if there is no content present.
            if (builder.getParts().stream().allMatch(s -> s.toPlainText().isEmpty())) return;
            sender.spigot().sendMessage(builder.create());
        } catch (Throwable throwable) {
            // Any failure while building or sending the components falls back to a plain text list
            // with %previous% and %next% blanked, and the stack trace is printed only when debug
            // mode is set.
            if (ConfigUtils.debugMode != null) {
                throwable.printStackTrace();
            }
            MessageSender.sendMessage(sender, ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.list").replace("%list%", warpList.isEmpty() ? ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.list-none") : warpList.stream().map(Warp::getWarpDisplayName).collect(Collectors.joining(ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.list-split")))).replace("%page%", MessageSender.formatNumber(page + 1)).replace("%pages%", MessageSender.formatNumber(pages)).replace("%previous%", "").replace("%next%", ""));
        }
    }

    /**
     * Builds one chat line: navigation for the text before %list%, then the warp entries, then
     * navigation for the text after it. %page% and %pages% are replaced first, so both halves
     * carry the numbers.
     */
    private ComponentBuilder buildPageComponent(CommandSender sender, List<Warp> warpList, int page, int pages, WPlayer player) {
        String message = MessageSender.formatMessage(sender, ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.list"));
        message = message.replace("%page%", MessageSender.formatNumber(page + 1)).replace("%pages%", MessageSender.formatNumber(pages));
        String[] split = message.split("%list%");
        ComponentBuilder builder = new ComponentBuilder();

        Arrays.stream(buildNavigation(sender, split[0], page, pages, player)).forEach(s -> builder.getParts().add(s));
        // Without the marker, split[0] is the entire message, so the navigation built above
        // already holds all of it.
        if (!message.contains("%list%")) { // if they don't want data in between the previous and next we can skip the rest.
            return builder;
        }
        String teleport = ConfigUtils.getMessage(CommandConfig.getConfig(), "teleport-command-name");
        String hover = MessageSender.formatMessage(sender, ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.list-hover"));

        // Each entry is a separate component, so the colour codes active at the end of the leading
        // text are reapplied to every separator and entry to keep them in that colour.
        String lastColor = ChatColor.getLastColors(split[0]);
        String splitText = ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.list-split");
        String format = ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.list-format");
        for (int i = 0; i < warpList.size(); i++) {
            Warp warp = warpList.get(i);
            // A separator goes before every entry but the first, so three warps render as entry,
            // split, entry, split, entry.
            builder.getParts().add(new TextComponent(lastColor + (i == 0 ? "" : splitText)));

            TextComponent component = new TextComponent(lastColor + ((WarpIconImpl) warp.getWarpIcon()).replacePlaceholders(format));
            // Clicking an entry runs the parent command with the teleport subcommand and this
            // warp's name.
            ClickEvent event = new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                    "/" + getParentCommand().getName() + " " + teleport + " " + warp.getWarpName());
            component.setClickEvent(event);
            if (!hover.isEmpty()) { // Just don't send a hover component.
                HoverEvent hoverEvent = new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        new Text(((WarpIconImpl) warp.getWarpIcon()).replacePlaceholders(hover)));
                component.setHoverEvent(hoverEvent);
            }
            builder.getParts().add(component);
        }

        if (warpList.size() == 0) {
            builder.append(toComponents(MessageSender.formatMessage(sender, ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.list-none"))));
        }
        // String.split drops a trailing empty piece, so a message ending in %list% gives length 1
        // and gets no trailing navigation.
        if (split.length <= 1) {
            return builder;
        }
        // The trailing text is prefixed with the colour active before the list, so it continues in
        // that colour.
        Arrays.stream(buildNavigation(sender, lastColor + split[1], page, pages, player)).forEach(s -> builder.getParts().add(s));
        return builder;
    }

    /**
     * Splits one piece of the list message at %previous% and %next% and emits, in order, the text
     * before the first marker, the previous button, the text between the markers, the next button
     * and the text after %next%. A button appears only when its marker is present and a
     * neighbouring page exists.
     */
    private BaseComponent[] buildNavigation(CommandSender sender, String message, int page, int pages, WPlayer player) {
        String[] previousSplit = message.split("%previous%");
        String[] nextSplit = message.split("%next%");
        String listCommandName = ConfigUtils.getMessage(CommandConfig.getConfig(), "list-command-name");
        BiConsumer<ComponentBuilder, String> consumer = (componentBuilder, entry) -> Arrays.stream(toComponents(entry)).forEach(s -> componentBuilder.getParts().add(s));

        ComponentBuilder current = new ComponentBuilder();
        // With the -1 limit, index 0 exists even when the piece is exactly %next%, where a plain
        // split would return an empty array.
        consumer.accept(current, previousSplit[0].split("%next%", -1)[0]);
        if (page > 0 && message.contains("%previous%")) {
            // The button takes the last colour codes of the text before it. The zero-based page
            // equals the one-based number of the previous page, so on index 2 (shown as page 3)
            // the click lists page 2. For one player's list the name is inserted, so the click
            // stays on that player's warps.
            TextComponent componentPrevious = new TextComponent(ChatColor.getLastColors(previousSplit[0]) + ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.list-previous"));
            ClickEvent event = new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                    "/" + getParentCommand().getName() + " " + listCommandName + " " + (player == null ? "" : player.getName() + " ") + page);
            String hoverPrevious = MessageSender.formatMessage(sender, ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.list-previous-hover"));
            componentPrevious.setClickEvent(event);
            if (!hoverPrevious.isEmpty()) {
                HoverEvent hoverEvent = new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(hoverPrevious));
                componentPrevious.setHoverEvent(hoverEvent);
            }
            current.getParts().add(componentPrevious);
        }
        if (previousSplit.length == 2) consumer.accept(current, previousSplit[1].split("%next%")[0]);
        // page + 2 turns the zero-based index into the one-based number of the next page, e.g.
        // index 0 links to page 2.
        if (page + 1 < pages && message.contains("%next%")) {
            TextComponent componentNext = new TextComponent(ChatColor.getLastColors(nextSplit[0]) + ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.list-next"));
            ClickEvent event = new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                    "/" + getParentCommand().getName() + " " + listCommandName + " " + (player == null ? "" : player.getName() + " ") + (page + 2));
            String hoverNext = MessageSender.formatMessage(sender, ConfigUtils.getMessage(ConfigUtils.getLang(sender), "lang.list-next-hover"));
            componentNext.setClickEvent(event);
            if (!hoverNext.isEmpty()) {
                HoverEvent hoverEvent = new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(hoverNext));
                componentNext.setHoverEvent(hoverEvent);
            }
            current.getParts().add(componentNext);
        }
        if (nextSplit.length == 2) consumer.accept(current, nextSplit[1]);

        return current.create();
    }

    private BaseComponent[] toComponents(String entry) {
        return TextComponent.fromLegacyText(entry);
    }
}
