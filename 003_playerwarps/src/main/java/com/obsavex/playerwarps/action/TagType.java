/*
 * Parses one configured action line of the form <tag=value>[type] text and runs it. dispatch reads
 * the bracketed type as an ActionType and takes the text after the first "]". If a tag is present,
 * dispatch hands both to the matching TagType, whose handler decides whether or when
 * ActionType.run is called: DELAY schedules it, PERMISSION checks the player and CONDITION
 * compares two strings. A line without a valid type runs whole as a console command.
 */
package com.obsavex.playerwarps.action;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.utils.color.ColorUtils;

import java.util.AbstractMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.logging.log4j.util.Supplier;
import org.apache.logging.log4j.util.TriConsumer;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

@SuppressWarnings("unchecked")
public enum TagType {

    DELAY((player, actionType, actionData) -> delayAction(player, actionType, actionData), false),
    PERMISSION((player, actionType, actionData) -> permissionAction(player, actionType, actionData), true),
    CONDITION((player, actionType, actionData) -> conditionAction(player, actionType, actionData), false);

    private final TriConsumer<Player, ActionType, ActionData> handler;
    private final boolean requiresPlayer;
    /**
     * Matches the first <name=value> anywhere in the line; the value may contain "=" but not ">".
     */
    private static final Pattern TAG_PATTERN = Pattern.compile("<([^=]+)=([^>]+)>");
    private static final Pattern ACTION_PATTERN = Pattern.compile("\\[(.*?)\\]");

    TagType(TriConsumer<Player, ActionType, ActionData> handler, boolean requiresPlayer) {
        this.handler = handler;
        this.requiresPlayer = requiresPlayer;
    }

    public void apply(Player player, ActionType actionType, ActionData actionData) {
        if (this.requiresPlayer && player == null)
            throw new UnsupportedOperationException("Player cannot be null");
        this.handler.accept(player, actionType, actionData);
    }

    public static void dispatch(Player player, String line) {
        // <permission=pw.admin>[player] warp help
        // <delay=200>[broadcast] test
        // <condition=1!=2>[broadcast] test
        Matcher matcher = TAG_PATTERN.matcher(line);
        // Yields the colorized text after the first "]" paired with its type, or the whole line
        // paired with null when there is no bracket or the name is no ActionType. For example,
        // "[broadcast] test" gives "test" with BROADCAST.
        Supplier<AbstractMap.SimpleEntry<String, ActionType>> supplier = () -> {
            Matcher actionMatcher = ACTION_PATTERN.matcher(line);
            AbstractMap.SimpleEntry<String, ActionType> entry = new AbstractMap.SimpleEntry<>(line, null);
            if (!actionMatcher.find()) return entry;
            String action = actionMatcher.group();
            MessageSender.debug("Action: \"" + action + "\"");
            try {
                action = TAG_PATTERN.matcher(actionMatcher.group().toUpperCase()).replaceAll("");
                return new AbstractMap.SimpleEntry<>(ColorUtils.colorize(line.substring(line.indexOf("]") + 1).trim()), ActionType.valueOf(action.replaceAll("[\\[\\]]", "")));
            } catch (IllegalArgumentException e) {
                return entry;
            }
        };
        ActionType actionType = supplier.get().getValue();
        if (actionType == null) {
            MessageSender.warn("Failed to execute the command \"" + line + "\", please check the syntax. " +
                    "Please specify a command type! For example \"[broadcast] Hello!\"");
            MessageSender.warn("Due to this, default server command will be executed: " + line);
            // Runs the raw line, tag text included, through the console; SERVER needs no player,
            // so a null player is fine here.
            ActionType.SERVER.run(player, line);
            return;
        }
        // The supplier runs a second time here to get the text, repeating its match and its debug
        // log.
        String data = supplier.get().getKey();
        if (!matcher.find()) {
            actionType.run(player, data);
            return;
        }

        String fullTag = matcher.group().trim();
        MessageSender.debug("Tag: " + fullTag);
        // "<delay=200>" becomes ["delay", "200"]. Only the first "=" splits, so "<condition=1!=2>"
        // keeps "1!=2" as its value.
        String[] tag = fullTag.substring(1, fullTag.length() - 1).split("=", 2);
        try {
            // Only the first tag is applied, and tag text placed after the bracket is removed from
            // the action text. An unknown tag name skips the action silently. The catch also
            // swallows any IllegalArgumentException, such as NumberFormatException, thrown while
            // the handler runs within this call.
            TagType.valueOf(tag[0].toUpperCase()).apply(player, actionType, new ActionData(tag[1], data.replace(fullTag, "")));
        } catch (IllegalArgumentException ignored) {
        }
    }

    private static void conditionAction(Player player, ActionType actionType, ActionData actionData) {
        // "1!=2" splits into "1!" and "2". The trailing "!" negates the test, so the action runs
        // when "1" and "2" differ ignoring case. A value without "=" throws.
        String[] condition = actionData.tag.split("=", 2);
        String comparison = condition[0];
        boolean negate = condition[0].endsWith("!");
        if (negate) comparison = comparison.substring(0, comparison.length() - 1);
        if (comparison.equalsIgnoreCase(condition[1]) != negate)
            actionType.run(player, actionData.action);
    }

    private static void permissionAction(Player player, ActionType actionType, ActionData actionData) {
        if (!player.hasPermission(actionData.tag)) return;
        actionType.run(player, actionData.action);
    }

    private static void delayAction(Player player, ActionType actionType, ActionData actionData) {
        // The delay is in server ticks, so 200 is ten seconds at 20 ticks per second. A
        // non-numeric value becomes 0, which runs the action on the next tick.
        Bukkit.getScheduler().runTaskLater(PlayerWarpsPlugin.getInstance(), () ->
                actionType.run(player, actionData.action), NumberUtils.toInt(actionData.tag));
    }
}
