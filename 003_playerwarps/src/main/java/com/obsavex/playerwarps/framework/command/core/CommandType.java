package com.obsavex.playerwarps.framework.command.core;

/**
 * Which senders may run a command.
 */
public enum CommandType {
    PLAYER_ONLY,
    CONSOLE_ONLY,
    ALL
}
