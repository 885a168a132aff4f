package com.obsavex.playerwarps.framework.command.core.messages.error;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The messages the command handler sends through the handlers set on it. Variables are kept on
 * the constant itself and read back by the handler with getVariable.
 */
public enum ErrorMessage {
    NO_PERMISSION,
    HELP,
    INCORRECT_SYNTAX,
    PLAYER_ONLY,
    CONSOLE_ONLY;

    private final Map<String, String> variables = Collections.synchronizedMap(new HashMap<>());

    /**
     * The no-permission message with only this variable set, so a "reason" from an earlier
     * message is not carried over.
     */
    public static ErrorMessage of(String key, String value) {
        NO_PERMISSION.variables.clear();
        return NO_PERMISSION.with(key, value);
    }

    public static ErrorMessage create(String key, String value) {
        return of(key, value);
    }

    public ErrorMessage with(String key, String value) {
        this.variables.put(key, value);
        return this;
    }

    public String getVariable(String key) {
        return this.variables.get(key);
    }
}
