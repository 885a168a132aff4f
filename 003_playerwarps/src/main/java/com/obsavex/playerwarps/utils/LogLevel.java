package com.obsavex.playerwarps.utils;

/**
 * How much debug output is written, read from config.yml settings.debug. NONE (or any other
 * value) turns debug output off; MAJOR also writes the verbose menu and item logs.
 */
public enum LogLevel {

    DEBUG,
    MAJOR
}
