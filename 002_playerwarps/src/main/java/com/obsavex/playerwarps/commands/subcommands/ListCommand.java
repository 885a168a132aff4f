/*
 * Lists warps page by page in chat as clickable components. execute reads an optional 1-based page
 * number and, for senders with pw.admin.list, an optional player name, then passes the chosen warp
 * list to sendPage. sendPage cuts out one page and asks buildPageComponent for the message. That
 * method splits the lang.list template at %list%, renders each warp as a click-to-teleport entry,
 * and passes the text around it to buildNavComponents for the previous/next buttons. If building
 * the components throws, the same template is sent as plain text with the buttons removed.
 */
package com.obsavex.playerwarps.commands.subcommands;

import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.commands.CommandManager;
import com.obsavex.playerwarps.database.WarpManager;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.sub.SubCommand;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageUtils;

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

    private final WarpManager warpManager;
    /**
     * Warps per page, read once from settings.list.page-length when the command is constructed.
     */
    private final int pageLength;

    /**
     * Name, aliases and the enabled flag come from the commands config; the parent's name is later
     * used to build every click command.
     */
    public ListCommand() {
        super(ConfigUtils.getString(CommandManager.getCommandsConfig(), "list-command-name"));
        this.warpManager = WarpManager.getInstance();
        this.pageLength = ConfigUtils.getConfig().getInt("settings.list.page-length");
        setAliases(CommandManager.getCommandsConfig().getStringList("list-command-aliases").toArray(new String[0]));
        setPermissions(new String[]{"pw.list"});
        setEnabled(CommandManager.getCommandsConfig().getBoolean("list-command"));
        setParent(CommandManager.getMainCommand());
    }

    @Override
    public void execute(CommandContext context) {
        CommandSender sender = context.getSender();
        String[] args = context.getArgs();
        // args[0] is the subcommand itself, so a length of 1 means no page was given and the first
        // page of all warps is shown.
        if (args.length == 1) {
            this.sendPage(sender, 0, this.warpManager.getPlayerWarps(false), null);
            return;
        }
        int page;
        try {
            // Users type 1-based pages, so "3" becomes index 2; any parse failure, such as a word
            // instead of a number, gets the not-a-number message.
            page = Integer.parseInt(args[1]) - 1;
        } catch (Throwable throwable) {
            MessageUtils.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.not-a-number"));
            return;
        }
        // A third argument selects a player's warps only when the sender has pw.admin.list;
        // otherwise it is ignored and the global list is shown.
        boolean isAdmin = args.length > 2 && sender.hasPermission("pw.admin.list");
        if (args.length == 2 || !isAdmin) {
            this.sendPage(sender, page, this.warpManager.getPlayerWarps(false), null);
            return;
        }
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(args[2]);
        // Names never seen on this server are rejected unless that player is online right now.
        if (!offlinePlayer.hasPlayedBefore() && !offlinePlayer.isOnline()) {
            MessageUtils.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.no-player-joined"));
            return;
        }
        WPlayer wPlayer = this.warpManager.getWarpPlayer(offlinePlayer.getUniqueId());
        // Passing wPlayer as the target makes the nav buttons repeat the player's name, so paging
        // stays on that player's warps.
        this.sendPage(sender, page, wPlayer.getWarps(false), wPlayer);
    }

    /**
     * Validates the 0-based page index, slices that page out of warps, and sends it as components,
     * with a plain-text fallback if building them fails.
     */
    private void sendPage(CommandSender sender, int pageNumber, List<Warp> warps, WPlayer target) {
        // Example: 23 warps with a page length of 10 give ceil(2.3) = 3 pages. An empty list gives
        // 0 pages, so every page number, even the first, gets the no-page message.
        int pages = (int) Math.ceil( warps.size() / (float) this.pageLength);
        if (pageNumber + 1 > pages || pageNumber < 0) {
            MessageUtils.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(), "lang.errors.no-page"));
            return;
        }
        // For index 2 of the 23-warp example, startIndex is 20 and the slice is 20 to 23, the last
        // three warps; Math.min keeps the short final page in range.
        int startIndex = pageNumber * this.pageLength;
        List<Warp> pageWarps = warps.subList(startIndex, Math.min(startIndex + this.pageLength, warps.size()));
        try {
            ComponentBuilder pageComponent = this.buildPageComponent(pageWarps, pageNumber, pages, target);
            // If every part renders to empty plain text, for example when lang.list is blank,
            // nothing is sent at all.
            if (pageComponent.getParts().stream().allMatch(baseComponent -> baseComponent.toPlainText().isEmpty())) return;
            sender.spigot().sendMessage(pageComponent.create());
        } catch (Throwable throwable) {
            // The stack trace is printed only while the debug setting is non-null, but the sender
            // always gets the plain-text version below.
            if (ConfigUtils.debug != null) {
                throwable.printStackTrace();
            }
            MessageUtils.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(), "lang.list")
                    .replace("%list%", pageWarps.isEmpty() ? ConfigUtils.getString(ConfigUtils.getLang(), "lang.list-none") :
                            (pageWarps.stream().map(Warp::getWarpName)
                            .collect(Collectors.joining(ConfigUtils.getString(ConfigUtils.getLang(), "lang.list-split")))))
                    .replace("%page%", MessageUtils.formatNumber(pageNumber+1))
                    .replace("%pages%", MessageUtils.formatNumber(pages))
                    .replace("%previous%", "")
                    .replace("%next%", ""));
        }
    }

    /**
     * The colorized lang.list template gets %page% (1-based) and %pages% filled in, then is split
     * at %list%. The part before goes through buildNavComponents, then one separator and one entry
     * per warp are added, then the part after, again through buildNavComponents.
     */
    private ComponentBuilder buildPageComponent(List<Warp> warps, int page, int pages, WPlayer target) {
        String[] splitPages = MessageUtils.colorize(ConfigUtils.getString(ConfigUtils.getLang(), "lang.list"))
                .replace("%page%", MessageUtils.formatNumber(page + 1))
                .replace("%pages%", MessageUtils.formatNumber(pages))
                .split("%list%");
        ComponentBuilder builder = new ComponentBuilder();
        for (BaseComponent se : this.buildNavComponents(splitPages[0], page, pages, target))
            builder.getParts().add(se);
        String message = MessageUtils.colorize(ConfigUtils.getString(ConfigUtils.getLang(), "lang.list"));
        // Without %list%, splitPages[0] already held the whole template, so the nav pieces are the
        // complete message and no entries are added.
        if (!message.contains("%list%")) return builder;
        String warpCommand = ConfigUtils.getString(CommandManager.getCommandsConfig(), "teleport-command-name");
        String warpHover = MessageUtils.colorize(ConfigUtils.getString(ConfigUtils.getLang(), "lang.list-hover"));
        // Separators and entries are prefixed with the last color codes before %list%, so they
        // keep the template's color.
        String color = ChatColor.getLastColors(splitPages[0]);
        String listSplit = ConfigUtils.getString(ConfigUtils.getLang(), "lang.list-split");
        String format = ConfigUtils.getString(ConfigUtils.getLang(), "lang.list-format");
        for (int i = 0; i < warps.size(); i++) {
            Warp warp = warps.get(i);
            // A separator goes before every entry but the first: for warps A, B, C the parts are
            // "", A, sep, B, sep, C.
            builder.getParts().add(new TextComponent(color + (i == 0 ? "" : listSplit)));
            TextComponent warpMain = new TextComponent(color + warp.getWarpIcon().replaceLore(format, null));
            // Clicking runs /<parent> <teleport-command-name> <warp name> as the clicking player.
            warpMain.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/" + this.getParent().getName() + " " + warpCommand + " " + warp.getWarpName()));
            // An empty list-hover string leaves the entry without a hover; otherwise replaceLore
            // fills the hover from the warp icon together with the warp's description.
            if (!warpHover.isEmpty())
                warpMain.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(warp.getWarpIcon().replaceLore(warpHover, 
                        warp.getWarpDescription(true)))));
            builder.getParts().add(warpMain);
        }
        if (warps.size() == 0)
            builder.append(this.toComponents(MessageUtils.colorize(ConfigUtils.getString(ConfigUtils.getLang(), "lang.list-none"))));
        // Text after %list% exists only when non-empty content follows it, since split drops
        // trailing empty strings; the prefix color is prepended so that text continues in it.
        if (splitPages.length > 1) {
            for (BaseComponent se : this.buildNavComponents(color + splitPages[1], page, pages, target))
                builder.getParts().add(se);
        }
        return builder;
    }

    /**
     * Turns one template fragment into components. %previous% and %next% become clickable buttons
     * when such a page exists and are dropped otherwise. Literal text stays in order: before the
     * first placeholder, between them, and after %next%.
     */
    private BaseComponent[] buildNavComponents(String message, int page, int pages, WPlayer performer) {
        String[] splitPrev = message.split("%previous%");
        String[] splitNext = message.split("%next%");
        String listCommand = ConfigUtils.getString(CommandManager.getCommandsConfig(), "list-command-name");

        BiConsumer<ComponentBuilder, String> builderAppender = (componentBuilder, content) -> Arrays.stream(this.toComponents(content))
                .forEach(componentBuilder.getParts()::add);

        ComponentBuilder builder = new ComponentBuilder();
        // The text before whichever placeholder comes first; the -1 limit keeps empty pieces, so
        // [0] exists even when the fragment is only %next%.
        builderAppender.accept(builder, splitPrev[0].split("%next%", -1)[0]);
        // Previous appears only past the first page. Its click passes page, which as a 1-based
        // number is the previous page: on index 2 (shown as page 3) it asks for page 2.
        if (page > 0 && message.contains("%previous%")) {
            TextComponent previous = new TextComponent(ChatColor.getLastColors(splitPrev[0]) + ConfigUtils.getString(ConfigUtils.getLang(), "lang.list-previous"));
            // With a target player the name is appended so the admin view keeps listing that
            // player; otherwise the command ends in a trailing space.
            previous.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/" + this.getParent().getName() + " " + listCommand + " " + page + " " + (performer == null ? "" : performer.getName())));
            String previousHover = MessageUtils.colorize(ConfigUtils.getString(ConfigUtils.getLang(), "lang.list-previous-hover"));
            if (!previousHover.isEmpty())
                previous.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(previousHover)));
            builder.getParts().add(previous);
        }
        // The text between %previous% and %next%, or all text after %previous% when there is no
        // %next%; present only when something follows %previous%.
        if (splitPrev.length == 2) {
            String[] split = splitPrev[1].split("%next%");
            builderAppender.accept(builder, split[0]);
        }
        // Next appears only before the last page; page + 2 turns the 0-based index into the next
        // 1-based page, so index 0 of 3 pages links to page 2.
        if ((page + 1) < pages && message.contains("%next%")) {
            TextComponent next = new TextComponent(ChatColor.getLastColors(splitNext[0]) + ConfigUtils.getString(ConfigUtils.getLang(), "lang.list-next"));
            next.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/" + this.getParent().getName() + " " + listCommand + " " + (page + 2) + " " + (performer == null ? "" : performer.getName())));
            String nextHover = MessageUtils.colorize(ConfigUtils.getString(ConfigUtils.getLang(), "lang.list-next-hover"));
            if (!nextHover.isEmpty())
                next.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(nextHover)));
            builder.getParts().add(next);
        }
        // The text after %next%, when any follows it.
        if (splitNext.length == 2)
            builderAppender.accept(builder, splitNext[1]);
        return builder.create();
    }

    /**
     * Parses legacy color codes such as §a into styled components.
     */
    private BaseComponent[] toComponents(String message) {
        return TextComponent.fromLegacyText(message);
    }
}
