/*
 * Admin subcommand that rebuilds the plugin at runtime. It unregisters the command tree and every
 * listener, closes open plugin menus, reloads the configuration and closes the database
 * connection. One second later it shuts down expansions and, off the main thread, builds a fresh
 * PlayerWarpsImpl that takes over the old command and integrated expansion registrations. The
 * later steps run inside the callbacks of load and closeConnection, which keeps their order.
 */
package com.obsavex.playerwarps.command.admin;

import com.obsavex.playerwarps.PlayerWarpsPlugin;
import com.obsavex.playerwarps.api.expansion.Expansion;
import com.obsavex.playerwarps.api.warp.command.CommandRegistry;
import com.obsavex.playerwarps.api.warp.command.WCommand;
import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.base.BaseCommand;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

public class ReloadCommand extends SubCommand {

    private final PlayerWarpsImpl plugin = PlayerWarpsImpl.getInstance();

    public ReloadCommand() {
        super("reload");
        this.setPermissions(new String[]{"pw.admin.reload"});
        this.setConfig(CommandConfig.getAdminConfig());
    }

    @Override
    public void execute(CommandContext context) {
        CommandSender sender = context.getSender();
        // Taken from the current instance before anything is torn down, so its commands can be
        // handed to the new instance.
        CommandRegistry commandRegistry = this.plugin.getCommandRegistry();
        this.plugin.getCommandHandler().unregisterCommands(new BaseCommand[]{this.getParentCommand()});
        // Close the plugin menus players currently have open
        Bukkit.getScheduler().runTask(PluginMain, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                InventoryView view = player.getOpenInventory();
                if (this.plugin.getGuiHandler().getMenuManager().isManagedInventory(view.getTopInventory()))
                    view.close();
            }
        });
        HandlerList.unregisterAll(PluginMain);
        new ConfigUtils((PlayerWarpsPlugin) PluginMain).load(false, () -> {
            // With MySQL this server's row is removed; the new MySqlServerSync inserts it again.
            if (PlayerWarpsImpl.mysqlEnabled.get()) this.plugin.getDatabase().removeServer();
            this.plugin.closeConnection(() -> {
                MessageSender.send(sender, ConfigUtils.getMessage(ConfigUtils.getLanguage(sender), "lang.reloaded"));
                Bukkit.getScheduler().runTaskLater(PluginMain, () -> {
                    // Both lists are read before shutdownExpansions, so their entries can be
                    // passed on to the new instance.
                    List<WCommand> commands = commandRegistry.getCommands();
                    List<Expansion> expansions = this.plugin.getExpansionRegistry().getExpansions();
                    this.plugin.getExpansionRegistry().shutdownExpansions();
                    // Construction, shutdown and table setup of the new instance run
                    // asynchronously, off the main thread.
                    Bukkit.getScheduler().runTaskAsynchronously(PluginMain, () -> {
                        PlayerWarpsImpl updatedPlugin = new PlayerWarpsImpl((PlayerWarpsPlugin) PluginMain);
                        updatedPlugin.shutdown();
                        updatedPlugin.initTables();
                        commands.forEach(updatedPlugin.getCommandRegistry()::addSubCommand);
                        // Only expansions marked integrated are re-registered; the others are
                        // dropped.
                        expansions.stream().filter(expansion -> expansion.integrated).forEach(updatedPlugin.getExpansionRegistry()::registerExpansion);
                    });
                }, 20); // 1 second delay
            });
        });
    }
}
