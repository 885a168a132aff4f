/*
 * A player-only subcommand that sets or removes a warp's icon, with the layout pw icon
 * <set/remove> <warp> [material[:data]]. After the warp lookup and owner check, set builds an
 * ItemStack in one of two ways, chosen by the settings.icon.icon-set-item-in-hand flag. The flag
 * takes a copy of the held item, and without it the stack is parsed from args[3]. Every stack
 * built by set passes through setCheckedWarpIcon, which refuses blacklisted and empty items,
 * resets damage on damageable items and stores the icon. Tab completion reads the same flag, so it
 * suggests material names only when execute would parse one.
 */
package com.obsavex.playerwarps.commands;

import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.CommandType;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;
import com.obsavex.playerwarps.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class IconCommand extends SubCommand {

    private final PlayerWarpsImpl warpManager;

    public IconCommand() {
        super(ConfigUtils.getString(CommandConfig.getConfig(), "icon-command-name"));
        this.warpManager = PlayerWarpsImpl.getInstance();
        this.setAliases(CommandConfig.getConfig().getStringList("icon-command-aliases").toArray(new String[]{}));
        this.setPermissions(new String[]{"pw.icon"});
        this.setType(CommandType.PLAYER_ONLY);
        this.setEnabled(CommandConfig.getConfig().getBoolean("icon-command"));
        this.setCommandOptions(CommandConfig.getCommandOptions());
        this.setSyntax(ConfigUtils.getString(CommandConfig.getConfig(), "icon-command-syntax"));


    }

    @Override
    public void execute(CommandContext commandContext) {
//        pw icon <set/remove> <warp> [ item material or nothing if icon-set-item-in-hand = true ]
        Player player = (Player) commandContext.getSender();
        String[] args = commandContext.getArgs();
        // args[0] is the subcommand name. The action in args[1] and the warp in args[2] are needed
        // in both modes.
        if (args.length < 3) {
            sendSyntax(commandContext);
            return;
        }

        Warp warp = this.warpManager.getPlayerWarp(args[2]);
        if (warp == null) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLangConfig(player), "lang.errors.warp-dont-exist"));
            return;
        }
        if (!warp.isWarpOwner(player, "pw.admin.icon")) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLangConfig(player), "lang.errors.warp-dont-own"));
            return;
        }
        if (args[1].equalsIgnoreCase(ConfigUtils.getString(CommandConfig.getConfig(), "set-subcommand-name"))) {
            final boolean fromHand = ConfigUtils.getConfig().getBoolean("settings.icon.icon-set-item-in-hand");
            // The material argument is required only when the held item is not used. In hand mode,
            // args[3] is never read.
            if (!fromHand && args.length < 4) {
                sendSyntax(commandContext);
                return;
            }
            if (fromHand) {
                // The held item is copied so that setting the amount to 1 does not change the
                // player's inventory.
                ItemStack stack = new ItemStack(player.getItemInHand());
                stack.setAmount(1);
                setCheckedWarpIcon(player, warp, stack);
                return;
            }
            // The text before the colon is upper-cased and matched exactly against enum names. For
            // example, "wool:14" gives material WOOL and data text "14".
            Material material = findMaterial(args[3].split(":")[0].toUpperCase());
            String item = null;
            if (args[3].contains(":")) {
                item = args[3].split(":")[1];
            }
            if (material == null) {
                MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLangConfig(player), "lang.errors.invalid-item"));
                return;
            }
            // A material that is a block but not an item cannot be held, so it is refused here
            // just as an unknown name is.
            if (!material.isItem() && material.isBlock()) {
                MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLangConfig(player), "lang.errors.invalid-item"));
                return;
            }
            if (item == null) {
                setCheckedWarpIcon(player, warp, new ItemStack(material, 1));
                return;
            }
            // A negative number, or the -1 fallback passed to parseInt, is refused. Only text that
            // yields zero or more reaches Integer.parseInt below.
            if (NumberUtils.parseInt(item, -1) < 0) {
                MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLangConfig(player), "lang.errors.invalid-item"));
                return;
            }
            // The data value is narrowed to a byte before it is passed as the stack's data.
            setCheckedWarpIcon(player, warp, new ItemStack(material, 1, (byte) Integer.parseInt(item)));
        } else if (args[1].equalsIgnoreCase(ConfigUtils.getString(CommandConfig.getConfig(), "remove-subcommand-name"))) {
            // The confirmation is built before the icon is cleared. Setting the icon to null
            // removes the custom icon.
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLangConfig(player), "lang.removed-warp-icon")
                    .replace("%warp_display%", warp.getWarpDisplayName())
                    .replace("%warp%", warp.getWarpName()));
            warp.getWarpIcon().setWarpIcon(null);
        } else {
            // An unrecognised action word, for either set or remove, shows the syntax.
            sendSyntax(commandContext);
        }
    }

    @Override
    public List<String> tabComplete(CommandContext commandContext) {
        List<String> strings = new ArrayList<>();
        String[] args = commandContext.getArgs();
        CommandSender sender = commandContext.getSender();
        switch (args.length) {
            case 2:
                strings.add(ConfigUtils.getString(CommandConfig.getConfig(), "set-subcommand-name"));
                strings.add(ConfigUtils.getString(CommandConfig.getConfig(), "remove-subcommand-name"));

                break;
            case 3:
                // warps
                strings.addAll(CommandConfig.getEditableWarps(commandContext.getSender(), "pw.admin.icon").stream().map(Warp::getWarpName).collect(Collectors.toList()));
                break;
            case 4:
                // Materials are suggested only for set when the hand mode is off, because that is
                // the only case where execute reads args[3].
                if (args[1].equalsIgnoreCase(ConfigUtils.getString(CommandConfig.getConfig(), "set-subcommand-name")) &&
                        !ConfigUtils.getConfig().getBoolean("settings.icon.icon-set-item-in-hand")) {
                    List<Material> materials = new ArrayList<>(Arrays.asList(Material.values()));
                    materials.forEach(mat -> {
                        // This is read as (not an item and a block) or AIR, the same materials
                        // that execute and setCheckedWarpIcon refuse.
                        if (!mat.isItem() && mat.isBlock() || mat == Material.AIR) return;
                        strings.add(mat.name());
                    });
                }

                break;
        }
        return strings;
    }

    /**
     * This is the single exit for the set action. It makes one last check on the stack and then
     * stores it on the warp's icon.
     */
    private static void setCheckedWarpIcon(Player player, Warp warp, ItemStack stack) {
        // Blacklist entries are compared with Material.toString(), the enum name, so they must be
        // written exactly, for example DIAMOND_BLOCK.
        List<String> blacklistedItems = new ArrayList<>(ConfigUtils.getConfig().getStringList("settings.icon.blacklisted-items"));
        // A null stack or AIR, such as an empty hand in hand mode, gets the same invalid-item
        // message as a blacklisted one.
        if (stack == null || stack.getType() == Material.AIR || blacklistedItems.contains(stack.getType().toString())) {
            MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLangConfig(player), "lang.errors.invalid-item"));
            return;
        }
        // A non-block item whose damage is below its maximum is reset to 0. For example, a sword
        // with 50 damage becomes an undamaged icon. An item whose maximum durability is 0 fails
        // the test and keeps its data value.
        if (!stack.getType().isBlock() && stack.getDurability() < stack.getType().getMaxDurability())
            stack.setDurability((short) 0);
        MessageSender.sendMessage(player, ConfigUtils.getString(ConfigUtils.getLangConfig(player), "lang.set-warp-icon")
                .replace("%warp_display%", warp.getWarpDisplayName())
                .replace("%warp%", warp.getWarpName())
                .replace("%icon%", formatMaterialName(stack.getType())));
        warp.getWarpIcon().setWarpIcon(stack);
    }

    /**
     * Turns an enum name into title case for the %icon% placeholder. DIAMOND_SWORD becomes
     * "diamond sword" and then "Diamond Sword".
     */
    private static String formatMaterialName(final Material material) {
        final StringBuilder builder = new StringBuilder(material.name().replace("_", " ").toLowerCase());
        int pos = 0;
        do {
            builder.replace(pos, pos + 1, builder.substring(pos, pos + 1).toUpperCase());
            // Moves to the character after the next space. When none is left, indexOf returns -1,
            // pos becomes 0 and the loop stops. A trailing space makes pos equal the length, which
            // also stops it.
            pos = builder.indexOf(" ", pos) + 1;
        } while (pos > 0 && pos < builder.length());
        return builder.toString();
    }

    /**
     * An exact, case-sensitive scan over all materials. It returns null rather than throwing for
     * an unknown name, so execute can send the invalid-item message.
     */
    private static Material findMaterial(String name) {
        for (Material mat : Material.values()) {
            if (mat.name().equals(name)) return mat;
        }
        return null;
    }
}
