/*
 * Declares one call that returns the completions for a command context.
 */
package com.obsavex.playerwarps.framework.command.core.base;

import com.obsavex.playerwarps.framework.command.core.CommandContext;

import java.util.List;

public interface TabCompleter {

    List<String> tabComplete(CommandContext context);
}
