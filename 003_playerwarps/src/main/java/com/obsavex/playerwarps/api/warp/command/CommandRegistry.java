package com.obsavex.playerwarps.api.warp.command;

import java.util.List;

/**
 * The main warp command, which holds the sub-commands.
 */
public interface CommandRegistry {

    List<WCommand> getCommands();

    void addSubCommand(WCommand command);
}
