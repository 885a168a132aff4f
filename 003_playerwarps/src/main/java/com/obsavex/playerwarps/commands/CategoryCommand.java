/*
 * Handles the category subcommand, which lists, adds or removes categories on one player warp.
 * Arguments are positional: args[1] is the subcommand word matched against configured names,
 * args[2] the warp name and args[3] the category name. Listing needs three arguments; set and
 * remove need four. Execute checks that the warp exists and that the sender owns it (or holds
 * pw.admin.category) before branching. It then validates the category and the per-category
 * permission. Tab completion offers values for the same positions.
 */
package com.obsavex.playerwarps.commands;

import com.obsavex.playerwarps.api.warp.WCategory;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.gui.menu.CategoryFeature;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.framework.command.core.messages.error.ErrorMessage;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;

public class CategoryCommand extends SubCommand {

    /**
     * Singleton used for warp and category lookups, fetched when each instance is built.
     */
    private final PlayerWarpsImpl warpManager = PlayerWarpsImpl.getInstance();

    public CategoryCommand() {
        // Name, aliases and syntax come from the command config. The command is enabled only when
        // the category-command flag is on and the category menu feature is also enabled.
        super(ConfigUtils.getString(CommandConfig.getConfig(), "category-command-name"));
        super.setAliases(CommandConfig.getConfig().getStringList("category-command-aliases").toArray(new String[0]));
        super.setPermissions(new String[] {"pw.category"});
        super.setEnabled(CommandConfig.getConfig().getBoolean("category-command") && warpManager.getGuiHandler().getMenu(CategoryFeature.class).isEnabled());
        super.setCommandManager(CommandConfig.getCommandManager());
        super.setSyntax(ConfigUtils.getString(CommandConfig.getConfig(), "category-command-syntax"));
    }

    @Override
    public void execute(CommandContext context) {
        CommandSender sender = context.getSender();
        String[] args = context.getArgs();
        // Fewer than three arguments means no warp name was given, whatever the subcommand.
        if (args.length < 3) {
            sendSyntax(context);
            return;
        }
        Warp playerWarp = warpManager.getPlayerWarp(args[2]);
        if (playerWarp == null) {
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLanguageConfig(sender), "lang.errors.warp-dont-exist"));
            return;
        }
        // Owners pass, as do senders with pw.admin.category. This check comes before the
        // subcommand branch, so even listing requires it.
        if (!playerWarp.isWarpOwner(sender, "pw.admin.category")) {
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLanguageConfig(sender), "lang.errors.warp-dont-own"));
            return;
        }
        if (args[1].equalsIgnoreCase(ConfigUtils.getString(CommandConfig.getConfig(), "list-subcommand-name"))) {
            // Joins category names with commas: two categories Shops and Farms give "Shops,
            // Farms". A warp with no categories yields an empty string, which is shown as the
            // language's none placeholder instead.
            String list = playerWarp.getWarpCategory().stream().map(WCategory::getName).collect(Collectors.joining(", "));

            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils
                    .getLanguageConfig(sender), "lang.category-list")
                    .replace("%list%", list.isEmpty() ?
                            ConfigUtils.getString(ConfigUtils.getLanguageConfig(sender), "lang.placeholder-none") : list));
            return;
        }
        // Set and remove need a fourth argument naming the category.
        if (args.length < 4) {
            sendSyntax(context);
            return;
        }
        // The category is looked up by the name in args[3]. A null result, the default category,
        // or one whose own permission check fails all produce the same invalid-category message.
        WCategory warpCategory = warpManager.getWarpCategory(args[3]);
        // the first category is the default one and cannot be assigned or removed
        if (warpCategory == null || warpCategory.equals(warpManager.getCategories().get(0)) || !warpCategory.hasPermission(sender)) {
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils.getLanguageConfig(sender), "lang.errors.invalid-category"));
            return;
        }
        // Beyond the category's own check, the sender needs pw.category.<name>, for example
        // pw.category.Shops. A missing permission is reported through the command framework's
        // permission error rather than a language message.
        if (!sender.hasPermission("pw.category." + warpCategory.getName())) {
            super.getCommandManager()
                    .getErrorSender()
                    .send(ErrorMessage
                            .of("permissions",
                                    "pw.category."
                                            + warpCategory.getName()),
                            context);
            return;
        }
        if (args[1].equalsIgnoreCase(ConfigUtils.getString(CommandConfig.getConfig(), "set-subcommand-name"))) {
            // Adding a category the warp already has is refused, so this path never puts a
            // duplicate in the list.
            if (playerWarp.getWarpCategory().contains(warpCategory)) {
                MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils
                        .getLanguageConfig(sender), "lang.errors.warp-already-in-category")
                        .replace("%category%", warpCategory.getName()));
                return;
            }
            // The confirmation is sent before the list changes. The list returned by
            // getWarpCategory is then modified in place and passed back to setWarpCategory.
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils
                    .getLanguageConfig(sender), "lang.category-set")
                    .replace("%warp_display%", playerWarp.getWarpDisplayName())
                    .replace("%warp%", playerWarp.getWarpName())
                    .replace("%category%", warpCategory.getName()));
            playerWarp.getWarpCategory().add(warpCategory);
            playerWarp.setWarpCategory(playerWarp.getWarpCategory());
            return;
        }
        if (args[1].equalsIgnoreCase(ConfigUtils.getString(CommandConfig.getConfig(), "remove-subcommand-name"))) {
            // Removing requires the warp to currently hold the category.
            if (!playerWarp.getWarpCategory().contains(warpCategory)) {
                MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils
                        .getLanguageConfig(sender), "lang.errors.warp-not-in-category")
                        .replace("%category%", warpCategory.getName()));
                return;
            }
            MessageSender.sendMessage(sender, ConfigUtils.getString(ConfigUtils
                    .getLanguageConfig(sender), "lang.category-remove")
                    .replace("%warp_display%", playerWarp.getWarpDisplayName())
                    .replace("%warp%", playerWarp.getWarpName())
                    .replace("%category%", warpCategory.getName()));
            playerWarp.getWarpCategory().remove(warpCategory);
            playerWarp.setWarpCategory(playerWarp.getWarpCategory());
            return;
        }
        // Any other subcommand word ends here with the command syntax.
        sendSyntax(context);
    }

    @Override
    public List<String> tabComplete(CommandContext context) {
        // Positions count the command name at index 0. Length 2 means the subcommand word is being
        // typed, 3 the warp and 4 the category.
        List<String> warps = new ArrayList<>();
        String[] args = context.getArgs();
        CommandSender sender = context.getSender();
        switch (args.length) {
            case 2:
                warps.add(ConfigUtils.getString(CommandConfig.getConfig(), "set-subcommand-name"));
                warps.add(ConfigUtils.getString(CommandConfig.getConfig(), "remove-subcommand-name"));
                warps.add(ConfigUtils.getString(CommandConfig.getConfig(), "list-subcommand-name"));
                break;
            case 3:
                // Suggests the names of warps that getOwnedWarps returns for this sender with the
                // admin permission pw.admin.category.
                warps.addAll(CommandConfig.getOwnedWarps(sender,
                        "pw.admin.category").stream().map(Warp::getWarpName).collect(Collectors.toList()));
                break;
            case 4:
                // Suggests every category name except the default first one, which execute
                // rejects.
                warps.addAll(warpManager.getCategories().stream().filter(category -> !category.equals(warpManager.getCategories().get(0))).map(WCategory::getName).collect(Collectors.toList()));
                break;
        }
        return warps;
    }
}
