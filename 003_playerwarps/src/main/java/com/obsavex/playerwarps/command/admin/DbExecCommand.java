/*
 * Console-only subcommand that runs the rest of its arguments as one SQL statement on the plugin's
 * connection. A query sends one chat line per row listing column=value pairs, and any other
 * statement reports its update count. An error is reported with its message, plus a stack trace
 * when debugMode is set.
 */
package com.obsavex.playerwarps.command.admin;

import com.obsavex.playerwarps.commands.CommandConfig;
import com.obsavex.playerwarps.database.PlayerWarpsImpl;
import com.obsavex.playerwarps.framework.command.core.CommandContext;
import com.obsavex.playerwarps.framework.command.core.CommandType;
import com.obsavex.playerwarps.framework.command.core.base.SubCommand;
import com.obsavex.playerwarps.utils.ConfigUtils;
import com.obsavex.playerwarps.utils.MessageSender;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import org.bukkit.command.CommandSender;

public class DbExecCommand extends SubCommand {

    private final PlayerWarpsImpl plugin = PlayerWarpsImpl.getInstance();

    public DbExecCommand() {
        super("dbexec");
        this.setType(CommandType.CONSOLE_ONLY);
        this.setConfig(CommandConfig.getAdminConfig());
        this.setSyntax(ConfigUtils.getMessage(CommandConfig.getConfig(), "dbexec-command-syntax"));
    }

    @Override
    public void execute(CommandContext context) {
        CommandSender sender = context.getSender();
        String[] arg = context.getArgs();
        if (arg.length == 1) {
            this.sendSyntax(context);
            return;
        }
        // Rejoins the arguments and cuts off the first token and its space, so [first, "SELECT",
        // "1"] gives "SELECT 1".
        String sql = String.join(" ", arg).substring(arg[0].length() + 1);
        // Closing the statement also closes its result set.
        try (Statement statement = this.plugin.getConnection().createStatement()) {
            // execute returns true only when the first result is a result set.
            if (statement.execute(sql)) {
                ResultSet resultSet = statement.getResultSet();
                ResultSetMetaData metaData = resultSet.getMetaData();
                while (resultSet.next()) {
                    StringBuilder message = new StringBuilder("%prefix% &b" + "Result " + resultSet.getRow() + ": &d");
                    for (int i = 1; i <= metaData.getColumnCount(); i++) {
                        String colName = metaData.getColumnLabel(i);
                        message.append(colName).append("=").append(resultSet.getString(i)).append(", ");
                    }
                    // Drops the trailing ", " left after the last column.
                    message = new StringBuilder(message.substring(0, message.length() - 2));
                    MessageSender.send(sender, message.toString());
                }
                return;
            }
            // The number of rows the statement changed, formatted into %count%.
            int code = statement.getUpdateCount();
            MessageSender.send(sender, ConfigUtils.getMessage(ConfigUtils.getLanguage(sender), "lang.dbexec-successful")
                    .replace("%count%", MessageSender.formatNumber(code)).replace("%cmd%", context.getLabel()));
        } catch (Throwable e) {
            // Catching Throwable turns any failure, not only SQLException, into a message to the
            // sender; a null message shows as N/A.
            String error = e.getLocalizedMessage();
            MessageSender.send(sender, ConfigUtils.getLanguage(sender).getString("lang.errors.dbexec-failed").replace("%error%", error == null ? "N/A" : error));
            if (ConfigUtils.debugMode == null) return;
            e.printStackTrace();
        }
    }
}
