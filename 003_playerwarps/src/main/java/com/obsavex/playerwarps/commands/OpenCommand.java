/*
 * Handles the open subcommand: it turns trailing -flag value pairs into a map, stores the search,
 * viewed player and selected warp on the target player's PlayerGuiState, then opens the menu or
 * warp category named by the remaining words. parseArguments fills the map, and execute strips the
 * flags from the same raw text to find the name. getArgumentPermissions supplies the ordered flag
 * keys that both of them and the tab completions rely on. Menus that act on one warp are gathered
 * once in the constructor, so execute can refuse them when no usable warp was selected.
 */
package com.obsavex.playerwarps.commands;

import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WCategory;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.api.warp.WarpSortType;
import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.database.ItemRegistry;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.framework.command.core.base.TabCompleter;
import com.obsavex.playerwarps.gui.ClosableGui;
import com.obsavex.playerwarps.gui.GuiHelper;
import com.obsavex.playerwarps.gui.WarpListGui;
import com.obsavex.playerwarps.gui.core.menu.GuiElement;
import com.obsavex.playerwarps.gui.menu.BannedPlayersMenu;
import com.obsavex.playerwarps.gui.menu.CategoryFeature;
import com.obsavex.playerwarps.gui.menu.ConfirmMenu;
import com.obsavex.playerwarps.gui.menu.ManageWarpMenu;
import com.obsavex.playerwarps.gui.menu.PlayerWarpMenu;
import com.obsavex.playerwarps.gui.menu.RateMenu;
import com.obsavex.playerwarps.gui.menu.VisitEditMenu;
import com.obsavex.playerwarps.gui.menu.VisitedPlayersMenu;
import com.obsavex.playerwarps.player.PlayerGuiState;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class OpenCommand extends SubCommand implements TabCompleter {

    private final PlayerWarpsImpl plugin = PlayerWarpsImpl.getInstance();
    /**
     * Keyed by menu name; execute only tests whether a name is present, to decide whether that
     * menu needs a selected warp.
     */
    private final Map<String, Consumer<Player>> clickActions = new HashMap<>();
    /**
     * Captures the text between a pair of double quotes so a flag value can contain spaces, e.g.
     * -search "big house" yields big house.
     */
    private final Pattern quotePattern;

    public OpenCommand() {
        super(ConfigUtils.getString(CommandConfig.getConfig(), "open-command-name"));
        setAliases(CommandConfig.getConfig().getStringList("open-command-aliases").toArray(new String[0]));
        setPermissions(new String[]{"pw.open"});
        setEnabled(CommandConfig.getConfig().getBoolean("open-command"));
        setOptions(CommandConfig.getOptions());
        this.quotePattern = Pattern.compile("\"([^\"]*)\"");

        // menus that work on a single warp, so a warp has to be selected before they open
        for (GuiElement guiElement : plugin.getGuiHandler().getGuis()) {
            // Every registered GUI is cast to GuiHelper; any other GuiElement would throw
            // ClassCastException here.
            GuiHelper guiHelper = (GuiHelper) guiElement;
            if (guiHelper instanceof RateMenu
                    || guiHelper instanceof ConfirmMenu
                    || guiHelper instanceof ManageWarpMenu
                    || guiHelper instanceof VisitEditMenu
                    || guiHelper instanceof BannedPlayersMenu
                    || guiHelper instanceof VisitedPlayersMenu) {
                clickActions.put(guiHelper.getGuiName(), guiElement::open);
            }
        }
    }

    @Override
    public void execute(final CommandContext commandContext) {
        final CommandSender sender = commandContext.getSender();
        final String[] arguments = commandContext.getArgs();
        final ItemRegistry guiHandler = plugin.getGuiHandler();

        // A console sender gets null defaults for player and view, so it must name an online
        // player with -player, otherwise this check stops with the no-player-joined message.
        final HashMap<String, Object> arguMap = parseArguments(sender, arguments);
        if (arguMap.get("player") == null || arguMap.get("view") == null) {
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(sender), "lang.errors.no-player-joined"));
            return;
        }

        // State is written to the GUI player of whoever will see the menu, which differs from the
        // sender when -player was used.
        final PlayerGuiState guiPlayer = ((PlayerGuiState) plugin.getWarpPlayer(((Player) arguMap.get("player")).getUniqueId()).getGUIPlayer());

        guiPlayer.setSearch((String) arguMap.get("search"));
        guiPlayer.setTargetUuid(((WPlayer) arguMap.get("view")).getUUID());
        // The warp is null when -warp was absent or named no warp; the single-warp menus below
        // reject that case.
        guiPlayer.setPlayerWarp(((Warp) arguMap.get("warp")));

        MessageSender.debug("Viewing the GUI as: " + ((WPlayer) arguMap.get("view")).getName());
        MessageSender.debug("Opening the GUI for: " + ((Player) arguMap.get("player")).getName());

        // With nothing after the subcommand name there are no flags either, so the category
        // overview opens directly.
        if (arguments.length <= 1) {
            guiHandler.getMenu(CategoryFeature.class).open((Player) arguMap.get("player"));
            return;
        }

        // The -page value is 1-based for the user, so -page 3 sets index 2; without the flag the
        // menu keeps its current page.
        Consumer<WarpListGui> applyPage = listGui -> {
            if (!arguMap.containsKey("page")) return;
            listGui.setPage((Player) arguMap.get("player"), (int) arguMap.get("page") - 1);
        };

        // strip the flags so only the menu or category name is left
        String category = String.join(" ", arguments).substring(arguments[0].length() + 1);
        // Example: open Shop Items -page 2 gives Shop Items -page 2, and the match on -page cuts
        // it to Shop Items. Matching is a plain substring test, so a name that itself contains
        // -warp or another flag key is cut there too.
        for (String key : getArgumentPermissions().keySet()) {
            if (!category.toLowerCase().contains("-" + key)) continue;
            category = category.substring(0, category.toLowerCase().indexOf("-" + key)).trim();
        }

        for (GuiElement guiElement : guiHandler.getGuis()) {
            GuiHelper guiHelper = (GuiHelper) guiElement;
            // A CategoryFeature that is disabled or named differently falls through to a
            // warp-category lookup, and a found category opens PlayerWarpMenu filtered to it,
            // ahead of any later GUI with the same name.
            if (guiHelper instanceof CategoryFeature) {
                if (guiHelper.getGuiName().equalsIgnoreCase(category) && ((CategoryFeature) guiHelper).isEnabled()) {
                    guiPlayer.setInventory(guiElement);
                    guiElement.open((Player) arguMap.get("player"));
                    return;
                }

                WCategory warpCategory = plugin.getWarpCategory(category);
                if (warpCategory == null) continue;

                guiPlayer.setCategory(warpCategory);
                PlayerWarpMenu playerWarpMenu = guiHandler.getMenu(PlayerWarpMenu.class);
                applyPage.accept(playerWarpMenu);
                playerWarpMenu.open((Player) arguMap.get("player"));
                return;
            }

            // Any other GUI opens only on an exact case-insensitive name match, and the first
            // match ends the command.
            if (!guiHelper.getGuiName().equalsIgnoreCase(category)) continue;
            Warp warp = guiPlayer.getPlayerWarp();
            // Both refusals clear the warp stored above before returning.
            if (clickActions.containsKey(guiHelper.getGuiName()) && warp == null) {
                MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(sender), "lang.errors.warp-dont-exist"));
                guiPlayer.setPlayerWarp(null);
                return;
            }
            if (clickActions.containsKey(guiHelper.getGuiName()) && warp != null && warp.isWarpLocked()) {
                MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(sender), "lang.warp-locked")
                        .replace("%warp_display%", warp.getWarpDisplayName())
                        .replace("%warp%", warp.getWarpName()));
                guiPlayer.setPlayerWarp(null);
                return;
            }

            // A disabled menu ends the command silently, without the invalid-category message.
            if ((guiElement instanceof ClosableGui && !((ClosableGui) guiElement).isEnabled())
                    || (guiElement instanceof WarpListGui && !((WarpListGui) guiElement).isEnabled())) return;

            if (guiElement instanceof ClosableGui && ((ClosableGui) guiElement).isEnabled()) {
                guiElement.open((Player) arguMap.get("player"));
                return;
            }

            if (guiElement instanceof WarpListGui && ((WarpListGui) guiElement).isEnabled()) {
                // The sort is null when -sort was absent or named no sort type.
                guiPlayer.setSortType((WarpSortType) arguMap.get("sort"));
                applyPage.accept((WarpListGui) guiElement);
                guiElement.open((Player) arguMap.get("player"));
                return;
            }

            guiElement.open((Player) arguMap.get("player"));
            return;
        }

        // Reached only when no GUI name or warp category matched.
        MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLang(sender), "lang.errors.invalid-category"));
    }

    @Override
    public List<String> tabComplete(final CommandContext commandContext) {
        final List<String> completions = new ArrayList<>();
        final String[] arguments = commandContext.getArgs();

        // arguments[0] is the subcommand, so length 2 means the menu or category name is being
        // typed.
        switch (arguments.length) {
            case 2:
                completions.addAll(plugin.getGuiHandler().getGuis()
                        .stream()
                        .map(guiElement -> ((GuiHelper) guiElement).getGuiName())
                        .collect(Collectors.toList()));
                completions.addAll(plugin.getWarpCategories().stream().map(WCategory::getName).collect(Collectors.toList()));
                break;
            default:
                // Lengths 0 and 1 get nothing; from the third word on, online player names are
                // offered to admins, plus each flag whose permission is null or held, with a
                // trailing space ready for its value.
                if (arguments.length < 2) return completions;
                if (commandContext.getSender().hasPermission("pw.admin.open")) completions.addAll(Bukkit.getOnlinePlayers().stream().map(OfflinePlayer::getName).collect(Collectors.toList()));
                completions.addAll(getArgumentPermissions().entrySet()
                        .stream()
                        .filter(e -> e.getValue() == null || commandContext.getSender().hasPermission(e.getValue()))
                        .map(e -> "-" + e.getKey() + " ")
                        .collect(Collectors.toList()));
                break;
        }

        return completions;
    }

    /**
     * Returns a map keyed by flag name: player holds a Player, view a WPlayer, search a String,
     * warp a Warp, page an Integer and sort a WarpSortType; flags not given have no entry.
     */
    public HashMap<String, Object> parseArguments(CommandSender sender, String[] arguments) {
        HashMap<String, Object> vals = new HashMap<>();

        List<String> keyList = new ArrayList<>(getArgumentPermissions().keySet());

        // keyList.get(0) and get(1) are player and view only because getArgumentPermissions
        // inserts them first; a player sender both opens and views its own menus by default.
        vals.put(keyList.get(0), sender instanceof Player ? sender : null);
        vals.put(keyList.get(1), sender instanceof Player ? plugin.getWarpPlayer(((Player) sender).getUniqueId()) : null);

        // With at most the subcommand and one word there are no flags to read.
        if (arguments.length <= 2) return vals;

        // Removes the subcommand and first word, then splits on every hyphen: open Shop Items
        // -page 2 becomes the segments ' Items ' and 'page 2'. A value containing a hyphen is
        // split apart as well.
        String[] args = String.join(" ", arguments)
                .substring(arguments[0].length() + arguments[1].length() + 1)
                .split("-");

        // once -view was given, later player flags no longer change the viewed player
        boolean addViewed = false;

        for (int i = 0; i < args.length; ++i) {
            // Segment 0 is the rest of the menu name before the first flag.
            if (i == 0) {
                continue;
            }
            String arg = args[i];
            // A flag with no value after it, such as a trailing -page, is ignored.
            if (arg.split(" ").length <= 1) {
                continue;
            }

            String flag = arg.split(" ")[0];
            String argument = flag.toLowerCase();
            // arg now holds only the value part, e.g. 2 or "big house".
            arg = arg.replace(flag + " ", "");

            Matcher matcher = quotePattern.matcher(arg);

            // Without quotes only the first word of the value is used.
            String value = matcher.find() ? matcher.group(1) : arg.split(" ")[0];

            switch (argument) {
                case "page":
                    vals.put("page", NumberUtils.parseInt(value, 0));
                    continue;
                case "search":
                    vals.put("search", value);
                    continue;
                case "warp":
                    vals.put("warp", plugin.getPlayerWarp(value));
                    continue;
                case "sort":
                    try {
                        // An unknown sort name is swallowed, leaving no sort entry.
                        vals.put("sort", WarpSortType.valueOf(value.toUpperCase()));
                    } catch (Exception e) {}
                    continue;
            }

            // Every flag not handled above, not only player and view, reaches here and needs
            // pw.admin.open; without it the flag is skipped.
            if (!sender.hasPermission("pw.admin.open")) continue;

            final OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(value);
            // A name never seen on the server yields a null view, which makes execute stop with
            // the no-player-joined message.
            boolean hasPlayedBefore = offlinePlayer.hasPlayedBefore() || offlinePlayer.isOnline();

            // Example: -player Steve -view Alex first sets view to Steve, then to Alex and locks
            // it; -view Alex -player Steve keeps Alex as view and opens for Steve.
            if (!addViewed) {
                vals.put("view", hasPlayedBefore ? plugin.getWarpPlayer(offlinePlayer.getUniqueId()) : null);
            }

            switch (argument) {
                case "view":
                    addViewed = true;
                    break;
                case "player":
                    // getPlayer is null when the named player is offline, so execute refuses to
                    // open.
                    vals.put("player", offlinePlayer.getPlayer());
                    break;
            }
        }

        return vals;
    }

    /**
     * Built fresh on each call; insertion order matters because parseArguments reads the first two
     * keys as defaults, execute strips flags in this order and tab completion lists them in it. A
     * null value means the flag needs no permission.
     */
    public Map<String, String> getArgumentPermissions() {
        return new LinkedHashMap<String, String>() {{
            put("player", "pw.admin.open");
            put("view", "pw.admin.open");
            put("search", null);
            put("warp", null);
            put("page", null);
            put("sort", null);
        }};
    }
}
