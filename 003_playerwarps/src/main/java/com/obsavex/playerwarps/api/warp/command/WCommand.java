package com.obsavex.playerwarps.api.warp.command;

/**
 * A sub-command of the main warp command.
 */
public interface WCommand {
}
